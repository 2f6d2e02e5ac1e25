/*
 * Contract for attachments: saveFile turns an upload into a stored row, lookups and deletes work
 * by the owner pair ssid and sstype, and there are single-row find, save, logical and physical
 * delete.
 */
package com.xt.gkoa.accessory.service;

import com.xt.gkoa.accessory.entity.AccessoryEntity;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface AccessoryService {

	public AccessoryEntity findOne(String id);

	public <S extends AccessoryEntity> S save(S entity);
	
	public void logicDelete(String id);
	public void deleteBySsid(String ssid,String sstype);
	
	public AccessoryEntity saveFile(String ssid,MultipartFile upload,String sstype);
	

	public List<AccessoryEntity> queryBySsidAndSstype(String ssid,String sstype);
	
	public void delete(AccessoryEntity acc);
}
