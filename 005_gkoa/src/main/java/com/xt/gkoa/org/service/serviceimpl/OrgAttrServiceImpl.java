/*
 * Implements OrgAttrService by passing each call straight to the injected OrgAttrDao repository.
 * Every read and write goes through getDao(), which a subclass can override to supply another
 * repository.
 */
package com.xt.gkoa.org.service.serviceimpl;

import com.xt.gkoa.org.dao.OrgAttrDao;
import com.xt.gkoa.org.entity.OrgAttrEntity;
import com.xt.gkoa.org.service.OrgAttrService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgAttrServiceImpl implements OrgAttrService{

    @Autowired
    private OrgAttrDao dao;
	
    protected OrgAttrDao getDao() {
        return dao;
    }


    @Override
	public <S extends OrgAttrEntity> S save(S entity) {
		return getDao().save(entity);
	}

	@Override
	public void logicDelete(String id) {
		// Removes the record by id through the repository's delete(id).
		getDao().delete(id);
		
	}


	@Override
	public OrgAttrEntity findOne(String id) {
		// Returns null when no record has this id, as Spring Data's findOne does.
		return getDao().findOne(id);
	}

    
    
}
