/*
 * Looks up, saves and deletes roles through a RoleDao and an OrgDao that init() takes from the
 * shared bean map, so init() must run before any other method. Most lookups build a JPA Criteria
 * Specification that matches the role code and valid flag. They add an EXISTS subquery that ties
 * the role's orgid to a valid org's id and puts a condition on that org's code. The DAO returns
 * RoleEntity rows, which each method copies into a new List<Role>. findByCodeAndSubOrgCode first
 * gets org codes from the security manager's org service and then reuses the org-code IN query.
 */
package com.dalvatia.sec.role.service.impl;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.role.service.RoleService;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.org.dao.OrgDao;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.role.dao.RoleDao;
import com.dalvatia.sec.role.entity.RoleEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.transaction.Transactional;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public class RoleServiceImpl extends BaseSecurityService implements RoleService{
	/**
	 * Filled by init() from the bean map key "roleDao"; null until init() has run.
	 */
	@SuppressWarnings("unused")
	private RoleDao dao;
	/**
	 * Filled by init() from the bean map key "orgDao".
	 */
	private com.dalvatia.sec.org.dao.OrgDao orgDao;
	/**
	 * All given ids are deleted through the DAO inside one transaction.
	 */
	@Transactional
	@Override
	public void delete(String... ids) {
		dao.delete(ids);
	}

	@Override
	public List<Role> findAll() {
		System.out.println("1::::");
		// A Sort built from property names alone is ascending, so roles come back in ascending
		// sortno order, and the filter below keeps that order.
		List<RoleEntity> roleEntities = dao.findAll(new Sort("sortno"));
		System.out.println("2::::");
		List<Role> roles = new ArrayList<Role>(roleEntities.size());
		for (RoleEntity r : roleEntities) {
			// Invalid roles are loaded and then dropped here rather than excluded by the query.
			if (r.getValid()) {
				roles.add(r);
			}
		}
		return roles;
	}

	@Override
	public List<Role> findByCode(String code) {
		return dao.findByCode(code);
	}

	@Override
	public List<Role> findByCodeAndOrgCodeIn(final String code,
			final Collection<String> orgCodes) {
		// Null or empty orgCodes return an empty list at once, so no query runs and the IN list
		// below never has zero values.
		if(orgCodes==null||orgCodes.size()==0){
			return new ArrayList<Role>(0);
		}
		// Matches roles with this code and valid = true for which a valid org exists whose id is
		// the role's orgid and whose code is in orgCodes.
		Specification<RoleEntity> spec = new Specification<RoleEntity>() {
			@SuppressWarnings("unchecked")
			@Override
			public Predicate toPredicate(Root<RoleEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("code").as(String.class), code));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				Subquery<OrgEntity> subquery = query.subquery(OrgEntity.class);
				// 定义子查询的ROOT区域
				Root<OrgEntity> orgRoot = subquery.from(OrgEntity.class);
				subquery.select(orgRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				// Correlates the subquery with the outer role: the org's id must equal the role's
				// orgid.
				subQueryPredicates.add(cb.equal(
						root.get("orgid").as(String.class),
						orgRoot.get("id").as(String.class)));
				subQueryPredicates.add(cb.equal(
						orgRoot.get("valid").as(Boolean.class), true));
				CriteriaBuilder.In<String> codeIn = cb.in(orgRoot.get("code")
						.as(String.class));
				// One IN value per entry; a repeated code only repeats a value and does not change
				// the result.
				for(String oc : orgCodes){
					codeIn.value(oc);
				}
				subQueryPredicates.add(codeIn);
				subquery.where(
						subQueryPredicates.toArray(new Predicate[0])
						);
				// EXISTS yields each matching role once, however many org rows satisfy the
				// subquery.
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		List<RoleEntity> roleEntities = dao.findAll(spec);
		List<Role> roles = new ArrayList<Role>();
		for (RoleEntity r : roleEntities) {
			roles.add(r);
		}
		return roles;
	}
	
	@Override
	public List<Role> findByCodeAndOrgIdIn(final String code,
			final Collection<String> orgIds) {
		// Unlike the org-code variant, a null or empty orgIds is not short-circuited here and goes
		// straight to the DAO.
		return dao.findByCodeAndOrgidIn(code, orgIds);
	}
	
	@Override
	public List<Role> findByCodeAndPOrgCode(final String code,
			final String orgCode) {
		Specification<RoleEntity> spec = new Specification<RoleEntity>() {
			@SuppressWarnings("unchecked")
			@Override
			public Predicate toPredicate(Root<RoleEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("code").as(String.class), code));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				Subquery<OrgEntity> subquery = query.subquery(OrgEntity.class);
				// 定义子查询的ROOT区域
				Root<OrgEntity> orgRoot = subquery.from(OrgEntity.class);
				subquery.select(orgRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(
						root.get("orgid").as(String.class),
						orgRoot.get("id").as(String.class)));
				subQueryPredicates.add(cb.equal(
						orgRoot.get("valid").as(Boolean.class), true));
				// The pattern needs at least one character after orgCode, since _ matches exactly
				// one and % any run. So orgCode "01" matches orgs "0101" and "01a" but not "01"
				// itself, and roles of that org are excluded.
				subQueryPredicates.add(cb.like(
						orgRoot.get("code").as(String.class),
						orgCode+"_%"
						));
				subquery.where(
						subQueryPredicates.toArray(new Predicate[0])
						);
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		List<RoleEntity> roleEntities = dao.findAll(spec);
		List<Role> roles = new ArrayList<Role>();
		for (RoleEntity r : roleEntities) {
			roles.add(r);
		}
		return roles;
	}
	

	@Override
	public List<Role> findByCodeAndSubOrgCode(String code, String orgCode) {
		// If the org service finds no sub-orgs, codes is empty and findByCodeAndOrgCodeIn returns
		// an empty list without querying.
		List<Org> orgs = securityMgr.orgService().findBySubCode(orgCode);
		List<String> codes = new ArrayList<String>();
		for(Org o : orgs){
			codes.add(o.getCode());
		}
		return findByCodeAndOrgCodeIn(code, codes);
	}

	@Override
	public Role findById(String id) {
		return dao.findById(id);
	}

	@Override
	public List<Role> findByOrgCode(final String orgCode) {
		// Filters only on the org, which must be valid with code equal to orgCode; the role's own
		// code and valid flag are not checked.
		Specification<RoleEntity> spec = new Specification<RoleEntity>() {
			@SuppressWarnings("unchecked")
			@Override
			public Predicate toPredicate(Root<RoleEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				Subquery<OrgEntity> subquery = query.subquery(OrgEntity.class);
				// 定义子查询的ROOT区域
				Root<OrgEntity> orgRoot = subquery.from(OrgEntity.class);
				subquery.select(orgRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(
						root.get("orgid").as(String.class),
						orgRoot.get("id").as(String.class)));
				subQueryPredicates.add(cb.equal(
						orgRoot.get("valid").as(Boolean.class), true));
				subQueryPredicates.add(cb.equal(
						orgRoot.get("code").as(String.class),
						orgCode
						));
				subquery.where(
						subQueryPredicates.toArray(new Predicate[0])
						);
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		List<RoleEntity> roleEntities = dao.findAll(spec);
		List<Role> roles = new ArrayList<Role>();
		for (RoleEntity r : roleEntities) {
			roles.add(r);
		}
		return roles;
	}

	@Override
	public List<Role> findByOrgid(String orgid) {
		// Delegates to the DAO's valid-only lookup by org id.
		return dao.findValidByOrgid(orgid);
	}
	
	@Override
	public List<Role> findByUserId(String userid) {
		Map<String,Object> params = new HashMap<String,Object>();
		// The user id is bound as the named parameter :userid rather than concatenated into the
		// SQL text.
		params.put("userid", userid);
		StringBuilder sqlBuilder  = new StringBuilder();
		// Returns roles linked through T_DALVATIA_ROLE_USER whatever the role's valid flag, one
		// row per link.
		sqlBuilder.append("select r.* from T_DALVATIA_ROLE r join T_DALVATIA_ROLE_USER ru on r.id=ru.rid where ru.userid=:userid");
		List<RoleEntity> mes = dao.nativeQuery(sqlBuilder.toString(), RoleEntity.class,params);
		List<Role> ms = new ArrayList<Role>(mes.size());
		for(Role me : mes){
			ms.add(me);
		}
		return ms;
	}
	
	@Override
	public void init() {
		// Both DAOs must already be in the bean map under these keys, and the casts assume the
		// stored objects are a RoleDao and an OrgDao.
		dao = (RoleDao) this.getBeans().get("roleDao");
		orgDao = (com.dalvatia.sec.org.dao.OrgDao) this.getBeans().get("orgDao");
		Assert.notNull(dao);
		Assert.notNull(orgDao);
	}

	@Transactional
	@Override
	public Role save(Role role) {
		// Only RoleEntity instances can be saved: the assertion runs before the cast, and the
		// entity the DAO returns is passed back.
		Assert.isInstanceOf(RoleEntity.class, role);
		return dao.save((RoleEntity)role);
	}
	
	
	
}
