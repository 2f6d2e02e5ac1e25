/*
 * JPA entity mapped to T_OA_BLOB that stores one attachment's file bytes under a generated string
 * key.
 */
package com.xt.gkoa.accessory.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 附件内容实体（附件表 WJNR 列指向本表）
 */
@Entity
@Table(name = "T_OA_BLOB")
public class BlobEntity extends CommonEntity<String> {

	private static final long serialVersionUID = -7718409361298845236L;

	/** 主键 */
	private String id;
	/** 文件内容 */
	private byte[] value;

	/**
	 * Hibernate's uuid generator assigns the id on insert, so new rows are saved with a null id;
	 * annotations on getters give property access for all columns.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 文件可能很大，按 LOB 存放。
	 */
	@Lob
	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
