/*
 * Implements the admin service by handing every call straight to an injected AdminDAO and
 * returning any result unchanged, adding no logic of its own.
 */
package com.sybeza.admin.service;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.bean.Subscription;
import com.sybeza.admin.dao.AdminDAO;

import java.util.ArrayList;
import java.util.List;

public class AdminManagerImpl
    implements AdminManager
{

    /**
     * Must be set through setAdmindao before any service method runs; while it is null, each call
     * throws NullPointerException.
     */
    private AdminDAO admindao;

    public void setAdmindao(AdminDAO admindao)
    {
        this.admindao = admindao;
    }

    public boolean checkAdminLogin(AdminUser adminUser)
    {
    	// Whether the login passes is decided entirely by the DAO; nothing is checked here.
    	boolean status = admindao.checkAdminLogin(adminUser);
    	return status;
    }
    
    public List getAdminUserListById(String userid)
    {
        List userList= new ArrayList();
        // Whatever the DAO returns, null included, is what the caller gets.
        userList = admindao.getAdminUserListById(userid);
        return userList;        
    }
    
    public void updateAdminUser(AdminUser adminUser)
    {
    	admindao.updateAdminUser(adminUser);
    }
    
    public List getSubscriptionListById(String subscriptionid)
    {
        return admindao.getSubscriptionListById(subscriptionid);
    }
    
    public void updateSubscription(Subscription subscription)
    {
    	admindao.updateSubscription(subscription);
    }
    
    public List getSubscriptionList()
    {
        return admindao.getSubscriptionList();
    }
}
