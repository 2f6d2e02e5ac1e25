package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FileLableEntity;

/**
 * save, logicDelete and findOne are inherited from GkoaBaseService. logicDelete here takes an id
 * string, whereas DirRoleService passes the whole entity.
 */
public interface FileLableService {

	/** 
	 * save:保存文件标签
	 * 参数说明: @param fileLableEntity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FileLableEntity> S save(S fileLableEntity);

	/** 
	 * logicDelete:逻辑删除文件标签
	 * 参数说明: @param fileId 
	 * @return void 
	 */
	void logicDelete(String fileId);

	/** 
	 * findOne:根据id查询标签
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileLableEntity 
	 */
	FileLableEntity findOne(String id);

	/** 
	 * queryFLByFUid:根据文件id和用户id查询标签
	 * 参数说明: @param fileId
	 * 参数说明: @param userId
	 * 参数说明: @return 
	 * @return FileLableEntity 
	 */
	FileLableEntity queryFLByFUid(String fileId, String userId);

	/** 
	 * fileLable:文件评论标签
	 * 参数说明: @param opStatus
	 * 参数说明: @param id 
	 * @return void 
	 */
	void fileLable(String opStatus, String id);

}
