/*
 * Plain data holder for one subscription record: an integer id plus a value string and a
 * description string, read and written through getters and setters.
 */
package com.sybeza.admin.bean;

public class Subscription {
	/**
	 * Stays 0 until set; both strings start as null.
	 */
	private int subscriptionid;
	private String subscriptionvalue=null;
	private String subscriptiondescription=null;
		
	public int getSubscriptionid() {
		return subscriptionid;
	}
	public void setSubscriptionid(int subscriptionid) {
		this.subscriptionid = subscriptionid;
	}
	public String getSubscriptionvalue() {
		return subscriptionvalue;
	}
	public void setSubscriptionvalue(String subscriptionvalue) {
		this.subscriptionvalue = subscriptionvalue;
	}
	public String getSubscriptiondescription() {
		return subscriptiondescription;
	}
	public void setSubscriptiondescription(String subscriptiondescription) {
		this.subscriptiondescription = subscriptiondescription;
	}
	
}
