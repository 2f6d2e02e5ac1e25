/*
 * Turns an uploaded file into a stored attachment and passes owner lookups and deletes to
 * AccessoryDao. saveFile checks the size, reads the bytes, splits the original name into base name
 * and suffix, and persists through the inherited save, which reaches the repository through
 * getDao.
 */
package com.xt.gkoa.accessory.service.impl;

import com.xt.gkoa.accessory.dao.AccessoryDao;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.GlobalData;
import com.xt.gkoa.common.service.GkoaBaseService;
import com.dalvatia.sec.common.SecRepository;

import java.io.IOException;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AccessoryServiceImpl extends GkoaBaseService<AccessoryEntity, String> implements AccessoryService {

	/*
	 * Dao层
	 */
	@Autowired
	private AccessoryDao accessoryDao;

	@Override
	public AccessoryEntity findOne(String id) {
		return accessoryDao.findOne(id);
	}

	@Transactional
	@Override
	public void deleteBySsid(String ssid,String sstype) {
		accessoryDao.deleteBySsid(ssid,sstype);
	}
	
	
	@Transactional
	@Override
	public AccessoryEntity saveFile(String ssid, MultipartFile file ,String sstype) {
		// The limit is GlobalData.UPLOAD_FILE_SIZE in megabytes, so a value of 10 allows up to
		// 10485760 bytes. A file that is too large and a failed read both return null and save
		// nothing.
		if (file.getSize() > GlobalData.UPLOAD_FILE_SIZE * 1024 * 1024) {
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = file.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String fileName = file.getOriginalFilename();
		String suffix = "";
		int index = fileName.lastIndexOf('.');
		// Only a dot after the first character splits the name: report.pdf gives name report and
		// suffix pdf, a.tar.gz gives a.tar and gz, while .bashrc and README keep the whole name
		// and an empty suffix.
		if (index > 0) {
			suffix = fileName.substring(index + 1);
		}
		AccessoryEntity accessoryEntity = new AccessoryEntity();
		BlobEntity blob = new BlobEntity();
		blob.setValue(bytes);
		accessoryEntity.setContent(blob);
		accessoryEntity.setSstype(sstype);
		accessoryEntity.setSsid(ssid);
		accessoryEntity.setLength(file.getSize());
		// 名称不含后缀，下载时以“名称.后缀”还原文件名
		accessoryEntity.setName(index > 0 ? fileName.substring(0, index) : fileName);
		accessoryEntity.setSuffix(suffix);
		// The blob is saved by cascade along with the row, and the returned entity carries the
		// generated id.
		accessoryEntity = save(accessoryEntity);
		return accessoryEntity;
	}
	@Override
	protected SecRepository<AccessoryEntity, String> getDao() {
		return accessoryDao;
	}
	@Override
	public List<AccessoryEntity> queryBySsidAndSstype(String ssid, String sstype) {
		return accessoryDao.queryBySsidAndSstype(ssid, sstype);
	}
	@Override
	public void delete(AccessoryEntity acc) {
		accessoryDao.delete(acc);
	}
}
