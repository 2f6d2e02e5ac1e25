/*
 * Contract for a user record, exposing plain getters and setters for identity, organisation,
 * credentials, ordering and validity. The sort number is a primitive int, so it cannot be null,
 * while validity is a Boolean and may be null.
 */
package com.dalvatia.core.user.entity;

public interface User {

	String getId();

	String getName();

	String getOrg();

	String getOrgName();

	String getPassword();

	int getSortno();

	String getUname();

	Boolean getValid();

	String getWeixinid();

	void setId(String id);

	void setName(String name);

	void setOrg(String org);

	void setOrgName(String orgName);

	void setPassword(String password);

	void setSortno(int sortno);

	void setUname(String uname);

	void setValid(Boolean valid);

	void setWeixinid(String weixinid);

}
