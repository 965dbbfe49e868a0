package com.soldebex.phoneclient.model;

public class RegData {
}
