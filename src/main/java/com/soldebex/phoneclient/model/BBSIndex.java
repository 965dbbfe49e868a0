/*
 * Adds no members, so it has exactly the fields of HotThread under its own type name.
 */
package com.soldebex.phoneclient.model;

public class BBSIndex extends HotThread {

}
