/*
 * Supplies OrgAttrEntity ids: the entity's org string when it has text, otherwise a UUID hex
 * string from the parent generator.
 */
package com.xt.gkoa.org.entity;

import com.dalvatia.util.StringUtils;

import java.io.Serializable;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.UUIDHexGenerator;

/**
 * 组织属性主键：取所属组织id（属性页按组织id查找属性），未指定组织时为UUID
 */
public class OrgAttrIdGenerator extends UUIDHexGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object obj) {
		// The cast means this generator works only for OrgAttrEntity objects.
		String org = ((OrgAttrEntity) obj).getOrg();
		return StringUtils.hasText(org) ? org : super.generate(session, obj);
	}
}
