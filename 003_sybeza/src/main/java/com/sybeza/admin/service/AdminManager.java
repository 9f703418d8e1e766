/*
 * Declares the admin service contract: checking an admin login, reading and updating admin users,
 * and reading, updating and listing subscriptions.
 */
package com.sybeza.admin.service;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.bean.Subscription;

import java.util.List;

public interface AdminManager
{
	public boolean checkAdminLogin(AdminUser adminUser);
	
	/**
	 * Lists are raw, so callers get plain Objects and must cast each element.
	 */
	public List getAdminUserListById(String userid);
	   
	public void updateAdminUser(AdminUser adminUser);
	
	public List getSubscriptionListById(String subscriptionid);
	
	public void updateSubscription(Subscription subscription);
	
	public List getSubscriptionList();
	
}
