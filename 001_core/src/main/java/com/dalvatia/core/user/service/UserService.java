/*
 * Contract for looking up and saving users, and for managing which roles a user holds. Role links
 * are added and removed as arrays of role ids against a single user id.
 */
package com.dalvatia.core.user.service;

import com.dalvatia.core.user.entity.User;

import java.util.List;

/**
 * @Description: 用户服务
 */
public interface UserService {

    void deleteUserRoles(String userId, String[] roleIds);

    User findById(String userId);

    List<User> findByOrg(String orgId);

    List<User> findByOrgAndRoleCode(String orgCode, List<String> roleCodes);

    List<User> findByRole(String roleCode);

    User findByUname(String uname);

    User save(User user);

    void saveUserRoles(String userId, String[] roleIds);

    /**
     * Takes the ids as varargs, so callers may pass one id, several ids or an array. The result is
     * a String rather than a count.
     */
    String delete(String... ids);
}
