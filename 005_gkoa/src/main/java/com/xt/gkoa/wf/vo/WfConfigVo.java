/*
 * Carries the settings of one workflow task point, its name, key, handling rule and the next task
 * points as comma-separated names, and unlike the other value classes it extends nothing.
 */
package com.xt.gkoa.wf.vo;

/**
 * 类说明:工作流任务点配置Vo
 */
public class WfConfigVo {

	/** 主键 */
	private String id;

	/** 任务点名称 */
	private String name;

	/** 任务点KEY */
	private String taskKey;

	/** 办理规则（单人、全部） */
	private String blgz;

	/** 下一步任务点名称（逗号分隔） */
	private String nextName;

	/** 默认下一步任务点名称（逗号分隔） */
	private String ynextName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getBlgz() {
		return blgz;
	}

	public void setBlgz(String blgz) {
		this.blgz = blgz;
	}

	/**
	 * A caller splitting "a,b" on commas gets two names; note that String.split on an empty string
	 * returns one empty element, not an empty array, so an empty value needs its own check.
	 */
	public String getNextName() {
		return nextName;
	}

	public void setNextName(String nextName) {
		this.nextName = nextName;
	}

	public String getYnextName() {
		return ynextName;
	}

	public void setYnextName(String ynextName) {
		this.ynextName = ynextName;
	}
}
