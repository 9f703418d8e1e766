/*
 * Declares the login check, the lookups and the updates for admin users and subscriptions; the
 * lookups return raw Lists, which AdminDAOImpl fills with AdminUser or Subscription objects.
 */
package com.sybeza.admin.dao;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.bean.Subscription;

import java.util.List;

/**
 * Admin users and subscriptions in the database.
 */
public interface AdminDAO {

	public boolean checkAdminLogin(AdminUser adminUser);

	public List getAdminUserListById(String userid);

	public void updateAdminUser(AdminUser adminUser);

	public List getSubscriptionListById(String subscriptionid);

	public void updateSubscription(Subscription subscription);

	public List getSubscriptionList();
}
