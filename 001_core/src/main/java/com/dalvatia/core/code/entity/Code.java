package com.dalvatia.core.code.entity;

/**
 * The Interface Code
 */
public interface Code {

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	String getId();

	/**
	 * Gets the pid.
	 *
	 * @return the pid
	 */
	String getPid();

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	String getCode();

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	String getText();

	/**
	 * Gets the valid.
	 *
	 * @return the valid
	 */
	Boolean getValid();

	/**
	 * Gets the pcode.
	 *
	 * @return the pcode
	 */
	String getPcode();

	/**
	 * Gets the leaf.
	 *
	 * @return the leaf
	 */
	Boolean getLeaf();

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	void setId(String id);

	/**
	 * Sets the pid.
	 *
	 * @param pid
	 *            the new pid
	 */
	void setPid(String pid);

	/**
	 * Sets the code.
	 *
	 * @param code
	 *            the new code
	 */
	void setCode(String code);

	/**
	 * Sets the text.
	 *
	 * @param text
	 *            the new text
	 */
	void setText(String text);

	/**
	 * Sets the valid.
	 *
	 * @param valid
	 *            the new valid
	 */
	void setValid(Boolean valid);

	/**
	 * Sets the pcode.
	 *
	 * @param pcode
	 *            the new pcode
	 */
	void setPcode(String pcode);

	/**
	 * Sets the leaf.
	 *
	 * @param leaf
	 *            the new leaf
	 */
	void setLeaf(Boolean leaf);

}
