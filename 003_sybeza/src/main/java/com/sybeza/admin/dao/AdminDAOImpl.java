/*
 * Maps rows of tbladminuser and tblsubscription to AdminUser and Subscription beans and runs
 * parameterized statements through the JdbcTemplate that JdbcDaoSupport provides, so a DataSource
 * or template must be set before any call. Each select passes its rows through one of two shared
 * row mappers and returns an empty list when no row matches; the updates set their columns by id.
 */
package com.sybeza.admin.dao;

import com.sybeza.admin.bean.AdminUser;
import com.sybeza.admin.bean.Subscription;
import com.sybeza.common.Encode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * AdminDAO on tables tbladminuser and tblsubscription through Spring's JdbcTemplate.
 */
public class AdminDAOImpl extends JdbcDaoSupport implements AdminDAO {

	/**
	 * Stateless, so one instance serves every query; it reads only userid and password, and other
	 * columns returned by select * are ignored.
	 */
	private static final RowMapper adminUserMapper = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			AdminUser adminUser = new AdminUser();
			adminUser.setUserid(rs.getString("userid"));
			adminUser.setPassword(rs.getString("password"));
			return adminUser;
		}
	};

	private static final RowMapper subscriptionMapper = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Subscription subscription = new Subscription();
			subscription.setSubscriptionid(rs.getInt("subscriptionid"));
			subscription.setSubscriptionvalue(rs.getString("subscriptionvalue"));
			subscription.setSubscriptiondescription(rs.getString("subscriptiondescription"));
			return subscription;
		}
	};

	/** True when the user id exists with this password; the table keeps passwords encoded. */
	public boolean checkAdminLogin(AdminUser adminUser) {
		// Both values are bound as parameters, and the password is encoded before the comparison.
		// A null password encodes to null, and password=NULL matches no row in SQL, so the count
		// is 0 and the check fails.
		int count = getJdbcTemplate().queryForObject("select count(*) from tbladminuser where userid=? and password=?",
				Integer.class, adminUser.getUserid(), Encode.encodeString(adminUser.getPassword()));
		return count > 0;
	}

	public List getAdminUserListById(String userid) {
		return getJdbcTemplate().query("select * from tbladminuser where userid=?", adminUserMapper, userid);
	}

	/** Stores the password as given: callers pass it encoded. */
	public void updateAdminUser(AdminUser adminUser) {
		// Only the password column changes; a user id that matches no row updates nothing and
		// raises no error.
		getJdbcTemplate().update("update tbladminuser set password=? where userid=?",
				adminUser.getPassword(), adminUser.getUserid());
	}

	public List getSubscriptionListById(String subscriptionid) {
		return getJdbcTemplate().query("select * from tblsubscription where subscriptionid=?", subscriptionMapper, subscriptionid);
	}

	public void updateSubscription(Subscription subscription) {
		// The id is bound last, to match the WHERE placeholder that follows the two SET
		// placeholders.
		getJdbcTemplate().update("update tblsubscription set subscriptionvalue=?, subscriptiondescription=? where subscriptionid=?",
				subscription.getSubscriptionvalue(), subscription.getSubscriptiondescription(), subscription.getSubscriptionid());
	}

	public List getSubscriptionList() {
		return getJdbcTemplate().query("select * from tblsubscription", subscriptionMapper);
	}
}
