/*
 * Maps a bean type M to one table by reflection so subclasses get insert, delete and query without
 * their own SQL: getInstance finds M from the subclass's generic superclass, TableName on M names
 * the table, and Coloumn fields name the columns. insert, deleteAll and findAll open the database
 * through the helper, run one statement and close it on their normal path. Writes copy fields into
 * ContentValues, reads build a fresh M per cursor row, and UserDefineType fields are nested
 * objects flattened into the same row.
 */
package com.elretor.jkty.db.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.db.GeekDBHelper;
import com.elretor.jkty.db.annotation.Coloumn;
import com.elretor.jkty.db.annotation.ID;
import com.elretor.jkty.db.annotation.TableName;
import com.elretor.jkty.db.annotation.UserDefineType;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.TimeFormatUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>dao操作基类</p>
 * <p>1.利用反射是使代码具有一定的适用性，不用再每张表都写一段CRUD代码</p>
 * 2.利用反射会带来一定的性能开销，执行效率变低。
 */
public abstract class DaoSupport<M> {

	/**
	 * Field initializers run before the constructor body, so the no-argument constructor already
	 * has this context when it builds the helper.
	 */
	protected Context context = AppContext.getInstance();
	/**
	 * Each DAO owns its own helper; openDB asks it for a writable database.
	 */
	protected GeekDBHelper helper;
    //程序会拿到了数据库的管理者，对数据进行操作
	protected SQLiteDatabase database;
	/**
	 * 
	 * <p>打开或已经创建的数据库</p>
	 */
	protected boolean openDB() {
		// 判断当前句柄是否合法, 不合法就新建打开
		if (database == null || !database.isOpen()) {
			// Opens only when the handle is missing or closed; a failure turns into false so the
			// caller skips its work.
			try {
				//通过创建数据库helper来打开数据库
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * <p> 关闭数据库 </p>
	 */
	protected void closeDB() {
		// close leaves the field set but not open, which is why openDB checks isOpen as well.
		if (database != null){
			try {
				 //关闭数据库
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Default construction
	 */
	public DaoSupport() {
		helper = new GeekDBHelper(context);
	}

	public DaoSupport(Context con) { //传application的context
		helper = new GeekDBHelper(con);
	}

	/**
	 * 添加一条数据
	 * @param m  传泛型的成员中的一个对象
	 */
	public long insert(M m) {
		// Stays -1 when the database can't be opened or filling throws; otherwise it is what
		// SQLiteDatabase.insert returns, the new row id or -1 on error.
		long result = -1;
		/** 1, 先打开数据库 */
		if (openDB()) { //打开失败不继续执行
			try {
				/** 2, 准备数据 */
				ContentValues values = new ContentValues(); //初始化属性集
				//给ContentValues赋值
				fillColumnValuesFromBean(m, values); //values="{name：“hello”, price:"23.5"}"
				//使用ContentValues插入值到表中
				result = database.insert(getTableName(), null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed after the catch so the database is closed even when the insert failed.
			closeDB();
		}
		
		return result;
	}

	/**
	 * 删除符合条件的数据
	 * @param whereClause 条件语句
	 * @param whereArgs 条件语句参数
	 * @return 删除的行数，失败返回-1
	 */
	public int deleteAll(String whereClause, String[] whereArgs) {
		/** 1, 必须要做的事情打开数据库 */
		int result = -1;
		if (!openDB()) {
			LogUtils.i("DaoSupport","open database error");
			return result;
		}
		
		/** 2, 做删除数据库操作 */
		try {
			result = database.delete(getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			LogUtils.i("DaoSupport","database delele error");
			e.printStackTrace();
		}
		
		/** 3, 关闭数据库 */
		closeDB();
		
		return result;
	}

	/**
	 * 
	 * <p>多条件查询</p>
	 * 
	 * @param columns
	 * @param wherecls
	 * @param args
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return 查询结果，打开数据库或查询失败返回null
	 */
	public ArrayList<M> findAll(String[] columns, String wherecls, String[] args, String groupBy, String having, String orderBy) {
		/** 1,打开数据库 */
		if (!openDB()) return null;
		ArrayList<M> list;
		try {
			// An empty list means no row matched; null is kept for a failed open or a query or
			// fill that threw.
			list = new ArrayList<M>();
			
			//执行查询操作->返回一个cursor
			Cursor cursor = database.query(getTableName(), columns, wherecls, args, groupBy, having, orderBy);
			
			//查询的结果在cursor
			if (cursor != null) {
				//游标逐行向下读值
				while (cursor.moveToNext()) {
					//获取bean类的一个空对象
					M m = this.getInstance();
					//往M的空对象中装数据
					fillBeanFieldFromColumn(cursor, m);
					list.add(m);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		/** 2,关闭数据库 */
		closeDB();
		
		return list;
	}

	/**
	 * 
	 * <p>获取表名</p>
	 * 
	 * @return 表名
	 */
	private String getTableName() {
		// Builds a throwaway M only to read its class annotation, so every call creates one
		// object; a class without TableName yields null.
		M m = this.getInstance();
		TableName tableName = m.getClass().getAnnotation(TableName.class);
		if (tableName != null) {
			return tableName.value();
		}
		return null;
	}

	/**
	 *
	 *
	 * 从cursor中取值存放到user bean中去
	 * @param m
	 */
	private void fillBeanFieldFromColumn(Cursor cusor, M m) {
		fillBeanFieldFromColumn(cusor, m, 0);
	}

	/**
	 *
	 * <p>从cursor中取值存放到对象的字段中去</p>
	 *
	 * @param cusor
	 * @param m
	 * @param tag
	 */
	private void fillBeanFieldFromColumn(Cursor cusor, Object m, int tag){
		/** 1,取得所有的字段 */
		Field[] fields = m.getClass().getDeclaredFields(); //取bean中所有的字段
		/** 2,遍历每个字段 */
		for (Field field : fields) {
			field.setAccessible(true);
			/** 3, 取得该字段是否有Column的注解 */
			Coloumn coloumn = field.getAnnotation(Coloumn.class);
			UserDefineType userType = field.getAnnotation(UserDefineType.class);
			/** 4,是否有这样注解 */
			if (coloumn != null) {
				/** 5,Field类型是否是primitive类型或者是String类型或者是Data类型 */
				if (field.getType().isPrimitive() || field.getType() == String.class || field.getType() == Date.class) {
					/** 6,将column中的值放到simple类型的值中去 */
					putColumnValueToSimpleTypeField(cusor, m, field, coloumn);
				}
			}
			
			//用户自定义数据
			if (userType != null) {
				// The nested type is created with its no-argument constructor and filled from the
				// same cursor row, so its Coloumn names are looked up among this row's columns; an
				// instantiation failure leaves the field unchanged.
				try {
					//创建自定义类型的实例并填充数据
					Object obj = field.getType().newInstance();
					fillBeanFieldFromColumn(cusor, obj, 0);
					field.set(m, obj);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将column中的值放到simple类型的值中去
	 * @param cusor
	 * @param m
	 * @param field
	 * @param coloumn
	 */
	private void putColumnValueToSimpleTypeField(Cursor cusor, Object m, Field field, Coloumn coloumn) {
		/** 1, 取得字段对应的column在cursor中的index */
		int index = cusor.getColumnIndex(coloumn.value());
		try {
			/** 2, field类型判断 */
			if (field.getType() == int.class) {
				field.set(m, cusor.getInt(index));
			} else if (field.getType() == boolean.class){
				// Stored integers map 0 to false and any other value, e.g. 1 or 5, to true.
				if (cusor.getInt(index) == 0) {
					field.set(m, false);
				} else {
					field.set(m, true);
				}
			} else if (field.getType() == String.class) {
				field.set(m, cusor.getString(index));
			} else if (field.getType() == Date.class) {
				// Dates live in the table as text written by TimeFormatUtil.getStrFromDate and
				// parsed back here.
				Date date = TimeFormatUtil.getDateFromStr(cusor.getString(index));
				field.set(m, date);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给ContentValues赋值
	 * @param m 是user对象
	 * @param values是属性级
	 */
	protected void fillColumnValuesFromBean(M m, ContentValues values) { //m包含了User对象
		fillColumnValuesFromBean(m, values, 0);
	}

	/**
	 * 给ContentValues赋值
	 * @param m 是user对象
	 * @param values是属性级
	 * @param tag
	 */
	protected void fillColumnValuesFromBean(Object m, ContentValues values, int tag) {
		/** 1,得到所有的字段 */
		Field[] fields = m.getClass().getDeclaredFields();
		/** 2,遍历对象中所有的字段 */
		for (Field field : fields) {
			field.setAccessible(true);
			/** 3, 取得字段的Column注解 */
			Coloumn column = field.getAnnotation(Coloumn.class);
			UserDefineType userType = field.getAnnotation(UserDefineType.class);
			/** 4, field类型是否属于支持类型 */
			if (column != null) {
				if (field.getType().isPrimitive() || field.getType() == String.class || field.getType() == Date.class) {
					/** 5, 给simple类型的字段赋值 */
					putSimpleTypeFieldValueToColumn(m, values, field, column);
				}
			}
			
			if (userType != null) {
				try {
					// The nested object's fields go into the same ContentValues as columns of this
					// row; a null nested field makes the recursive getClass call throw, which
					// insert catches, returning -1.
					Object obj = field.get(m);
					fillColumnValuesFromBean(obj, values, 0);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * 
	 * <p> 给simple类型的字段赋值 </p>
	 * 
	 * @param m
	 * @param values
	 * @param field
	 * @param coloumn
	 */
	protected void putSimpleTypeFieldValueToColumn(Object m, ContentValues values, Field field, Coloumn coloumn) {
		/** 1, 得到column中的value */
		String columname = coloumn.value();
		try {
			ID id = field.getAnnotation(ID.class);
			// ID fields are skipped so SQLite's autoincrement assigns the key; of the rest, only
			// int, boolean, String and Date put a value, e.g. a long field puts nothing.
			if (id == null) {
				/** field类型是int类型 */
				if (field.getType() == int.class) {
					values.put(columname, (int)field.get(m));
					/** field类型是boolean类型 */
				} else if (field.getType() == boolean.class) {
					if ((boolean)field.get(m)) {
						values.put(columname, 1);
					} else {
						values.put(columname, 0);
					}
					/** field类型是String类型 */
				} else if (field.getType() == String.class){
					String va = (String)field.get(m);
					values.put(columname, va);
					/** field类型是Date类型 */
				} else if (field.getType() == Date.class) {
					Date value = (Date)field.get(m);
					String va = TimeFormatUtil.getStrFromDate(value);
					values.put(columname, va);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * 
	 * <p> 把使用这个方法的对象， 根据反射得到该对象的类型 </p>
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public M getInstance() {
		Class<?> clazz = this.getClass();
		Type type = clazz.getGenericSuperclass();
		// Only a class that directly extends DaoSupport with a concrete argument works, e.g.
		// AttentionDaoImpl gives OtherUserInfo; a subclass of AttentionDaoImpl sees a
		// non-parameterized superclass and gets null.
		if (type instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType)type;
			Class<M> c = (Class<M>) p.getActualTypeArguments()[0];
			try {
				// M needs an accessible no-argument constructor; a new object is made on every
				// call.
				return c.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
