/*
 * Binds the generic DAO to OtherUserInfo rows and adds list helpers: bulk insert, reading the
 * whole table, and clearing it.
 */
package com.elretor.jkty.db.dao.impl;

import android.content.Context;

import com.elretor.jkty.bean.OtherUserInfo;
import com.elretor.jkty.db.dao.base.DaoSupport;

import java.util.ArrayList;

/**
 * <p>关注用户信息的dao操作</p>
 * 
 */
public class AttentionDaoImpl extends DaoSupport<OtherUserInfo>{

	public AttentionDaoImpl() {
		super();
	}

	public AttentionDaoImpl(Context con) {
		super(con);
	}

	public int insertItem(OtherUserInfo bean) {
		return (int)super.insert(bean);
	}

	public boolean insertList(ArrayList<OtherUserInfo> beans) {
		boolean b = true;
		for(int i=0;i<beans.size();i++){
			int re=  insertItem(beans.get(i));
			// Stops at the first failed row; rows inserted before it stay in the table.
			if(re<=0){
				b = false;
				break;
			}
		}
		return b;
	}

	@SuppressWarnings("null")
	public ArrayList<OtherUserInfo> getCacheList() {
		ArrayList<OtherUserInfo> catches=null;
		catches=super.findAll(null, null, null, null, null,null);
		// Turns a failed query into an empty list so callers never see null.
		if(catches==null){
			return new ArrayList<OtherUserInfo>();
		}
		return catches;
	}

	public boolean deleteAll() {
		return super.deleteAll(null, null)>0;
	}
}
