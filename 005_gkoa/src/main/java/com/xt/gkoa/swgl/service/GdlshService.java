/*
 * Service contract for storing GdlshEntity records; save returns the saved entity.
 */
package com.xt.gkoa.swgl.service;

import com.xt.gkoa.swgl.entity.GdlshEntity;

public interface GdlshService {
	<S extends GdlshEntity> S save(S entity);// 保存
}
