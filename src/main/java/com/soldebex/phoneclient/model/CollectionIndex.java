/*
 * Pairs one collection's details with the list of its entries. Both fields stay null until they
 * are set.
 */
package com.soldebex.phoneclient.model;

import java.util.List;

public class CollectionIndex {
	
	private CollectionIndexInfo collection;
	
	
	private List<CollectionIndexList> collectiontids;


	public CollectionIndexInfo getCollection() {
		return collection;
	}


	public void setCollection(CollectionIndexInfo collection) {
		this.collection = collection;
	}


	public List<CollectionIndexList> getCollectiontids() {
		return collectiontids;
	}


	public void setCollectiontids(List<CollectionIndexList> collectiontids) {
		this.collectiontids = collectiontids;
	}
	
	
	
	
	
}
