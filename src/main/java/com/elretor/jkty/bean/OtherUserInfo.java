/*
 * Row type for otherUserTable: @TableName names the table, each @Coloumn field maps to the column
 * of that name, and @ID marks _id as the key. Only head and fusername can be read from outside.
 */
package com.elretor.jkty.bean;

import com.elretor.jkty.db.annotation.Coloumn;
import com.elretor.jkty.db.annotation.ID;
import com.elretor.jkty.db.annotation.TableName;

import java.io.Serializable;

/**
 * 关注/粉丝用户信息，字段对应GeekDBHelper中的otherUserTable
 */
@TableName("otherUserTable")
public class OtherUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@ID
	@Coloumn("_id")
	private int _id;
	@Coloumn("head")
	private String head;
	@Coloumn("fusername")
	private String fusername;
	@Coloumn("uid")
	private String uid;
	@Coloumn("link")
	private String link;

	public String getHead() {
		return head;
	}

	public String getFusername() {
		return fusername;
	}
}
