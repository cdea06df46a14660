/*
 * Keeps a local SQLite copy of an organisation directory in four tables: groups (dGroup),
 * departments (dept), offices (bmks) and people (person). WriteSynData loads one SynDataObj batch
 * into these tables inside a single transaction and stores a pinyin spelling of each person's name
 * for search. The query methods read the rows back as GroupDao, DeptDao, BmksDao or PersonDao
 * lists, or as single values. Each method takes the SQLiteDatabase from its caller, who opens it
 * through this helper and owns its lifetime. The tables are linked by text IDs: dept.groupID to
 * dGroup.groupID, bmks.parent_depid to dept.deptID, and person.deptID to dept.deptID or bmks.ksbm.
 */
package com.garbeno.yzfgwoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garbeno.yzfgwoa.bean.BmksDao;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.bean.SynDataObj;
import com.garbeno.yzfgwoa.common.ChineseSpelling;
import com.garbeno.yzfgwoa.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and versions the database through SQLiteOpenHelper. onCreate and onUpgrade run only when
 * the framework opens the file and finds it missing or at an older version than the one passed to
 * super.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	Context mContext;
	private static final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		// The file name and version 1 fix the schema version. Raising the number makes the
		// framework call onUpgrade, which throws away all synced data and rebuilds the tables.
		super(context, "tzoa", null, 1);
		mContext = context;
	}
	
	public void WriteSynData(SQLiteDatabase db, SynDataObj dataObj) {
		
		// ChineseSpelling is used as one shared instance. Its input is set with setResource and
		// then read back with getSpelling, so the two calls for each person must stay together in
		// that order.
		ChineseSpelling finder = ChineseSpelling.getInstance();
		
		// All four tables are filled in one transaction. Any exception, such as a
		// NumberFormatException from a non-numeric order field or a NullPointerException from a
		// null ID, skips setTransactionSuccessful, and endTransaction then rolls back every insert
		// in the batch. The error is only logged. Existing rows are never cleared, so each call
		// appends to what is already there.
		db.beginTransaction();
		try {
			for (int i = 0; i < dataObj.getListGroup().size(); i++) {
				GroupDao group = dataObj.getListGroup().get(i);
				
				ContentValues values = new ContentValues();
				values.put("groupID", group.getGroupID());
				values.put("groupName", group.getGroupName());
				// groupOrder arrives as text and is parsed here. "3" stores 3, while "" or "a"
				// throws and rolls back the whole sync.
				values.put("groupOrder", Integer.parseInt(group.getGroupOrder()));
				
				// SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a
				// constraint. A duplicate groupID is therefore dropped quietly and the rest of the
				// batch still commits.
				db.insert("dGroup", null, values);
			}
			
			for (int i = 0; i < dataObj.getListDept().size(); i++) {
				DeptDao dept = dataObj.getListDept().get(i);
				// Departments with an empty groupID never reach the table. A null groupID throws
				// here and aborts the whole batch.
				if(!dept.getGroupID().equals("")) {
					ContentValues values = new ContentValues();
					values.put("deptID", dept.getDeptID());
					values.put("deptName", dept.getDeptName());
					values.put("groupID", dept.getGroupID());
					values.put("orderid", Integer.valueOf(dept.getOrderid()));
					values.put("org_type", Integer.valueOf(dept.getOrg_type()));
					values.put("isgw", Integer.valueOf(dept.getIsgw()));
					
					db.insert("dept", null, values);
					System.out.println("部门表：" + values);
				}
			}
			
			// bmks rows get an autoincrement _id and have no unique key, so repeating a sync
			// without clearing the table stores every office again.
			for (int k = 0; k < dataObj.getListBmks().size(); k++) {
				BmksDao dept = dataObj.getListBmks().get(k);
				ContentValues values = new ContentValues();
				values.put("ksid", dept.getKsid());
				values.put("ksbm", dept.getKsbm());
				values.put("ksname", dept.getKsname());
				values.put("parent_depid", dept.getParent_depid());
				values.put("px", Integer.parseInt(dept.getPx()));
				db.insert("bmks", null, values);
			}
			
			for (int j = 0; j < dataObj.getListPerson().size(); j++) {
				PersonDao person = dataObj.getListPerson().get(j);
				ContentValues values = new ContentValues();
				// The spelling is worked out from the same userName that is stored below.
				// queryPersonKey matches it through the userNamePy column.
				finder.setResource(person.getUserName());
				String userNamePy = finder.getSpelling();
				values.put("pID", person.getpID());
				System.out.println(person.getpID());
				values.put("deptID", person.getDepID());
				values.put("userName", person.getUserName());
				values.put("position", person.getPosition());
				values.put("mobilePhone", person.getMobilePhone());
				values.put("telPhone", person.getTelPhone());
				values.put("isLeader", Integer.valueOf(person.getIsLeader()));
				values.put("mobile2", person.getMobile2());
				values.put("dh1", person.getDh1());
				values.put("dh2", person.getDh2());
				values.put("telHome", person.getTelHome());
				values.put("orderid", Integer.valueOf(person.getOrderid()));
				// person also has an autoincrement _id, so one pID can occupy several rows, for
				// example one per department. queryIsInDept counts those rows.
				values.put("txl", Integer.valueOf(person.isTxl()));
				values.put("userNamePy", userNamePy);
				// The login name goes into the account column, which queryPersonPid and
				// querypersonAccount search.
				values.put("account", person.getLoginName());
				
				db.insert("person", null, values);
			}
			
			// Success is marked only after the last loop, so a batch that fails partway is never
			// committed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "--WriteSynData--" + e.getLocalizedMessage());
		} finally {
			// endTransaction runs on both paths and commits only when the success flag above was
			// set.
			db.endTransaction();
		}
	}
	
	/**
	 * Builds the four tables on first open. dGroup and dept use their text IDs as primary keys, so
	 * duplicate IDs are rejected. bmks and person key on an autoincrement _id, so their ksid and
	 * pID values may repeat.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//机构表
		db.execSQL("CREATE TABLE dGroup (" +
				"groupID TEXT PRIMARY KEY," +
				"groupName TEXT," +
				"groupOrder INTEGER" +
				");");
		
		//部门表
		db.execSQL("CREATE TABLE dept (" +
				"deptID TEXT PRIMARY KEY," +
				"deptName TEXT," +
				"groupID TEXT," +
				"orderid INTEGER," +
				"isgw INTEGER," +
				"org_type INTEGER" +
				");");
		
		//行政科室表
		db.execSQL("CREATE TABLE bmks (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"ksbm TEXT," +
				"ksid TEXT," +
				"ksname TEXT," +
				"parent_depid TEXT," +
				"px INTEGER" +
				");");

		//人员表
		db.execSQL("CREATE TABLE person (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"pID TEXT," +
				"deptID TEXT," +
				"userName TEXT," +
				"position TEXT," +
				"mobilePhone TEXT," +
				"telPhone TEXT," +
				"isLeader INTEGER," +
				"mobile2 TEXT," +
				"dh1 TEXT," +
				"dh2 TEXT," +
				"telHome TEXT," +
				"orderid INTEGER," +
				"txl INTEGER," +
				"userNamePy TEXT," +
				"account TEXT" +
				");");

		Log.w(TAG,"dGroup,dept,bmks and person Table Create Successed.");
	}

	/**
	 * Drops every table and calls onCreate, so all synced rows are lost and must be loaded again
	 * through WriteSynData. DROP TABLE IF EXISTS keeps this from failing when a table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + "dGroup");
		db.execSQL("DROP TABLE IF EXISTS " + "dept");
		db.execSQL("DROP TABLE IF EXISTS " + "bmks");
		db.execSQL("DROP TABLE IF EXISTS " + "person");
		onCreate(db);
	}
	
	/**
	 * 取机构列表
	 * @param db
	 * @return
	 */
	public List<GroupDao> queryGroup(SQLiteDatabase db,String groupStr) {
		// Returns every dGroup row as a GroupDao holding only groupID and groupName, sorted by
		// groupOrder. An empty table gives an empty list.
		String sql = "SELECT groupID,groupName FROM dGroup  ORDER BY groupOrder";
		String deptId = "";
		String userRole = "";
		if (!(StaticParam.DEPT_ID).equals("")) {
			deptId = StaticParam.DEPT_ID;
			userRole = StaticParam.USER_ROLE;
		}
		String deptName = StaticParam.DEPT_NAME;
		if ((userRole.equals("部门领导") || deptName.equals("县委办") || deptName.equals("政府办"))&& groupStr.equals("1")) {
			sql = "SELECT groupID,groupName FROM dGroup ORDER BY groupOrder";
		}
	
		
		
		List<GroupDao> listGroup = new ArrayList<GroupDao>();
		Cursor cur = db.rawQuery(sql, null);
		
		while (cur.moveToNext()) {
			GroupDao obj = new GroupDao();
			obj.setGroupID(cur.getString(0));
			obj.setGroupName(cur.getString(1));
			
			listGroup.add(obj);
		}
		cur.close();
		
		return listGroup;
	}
	
	/**
	 * 取部门列表
	 * @param db
	 * @return
	 */
	public List<DeptDao> queryDept(SQLiteDatabase db) {
		// Only departments with isgw = 0 are listed. A NULL isgw does not compare equal to 0, so
		// those rows are left out as well.
		String sql = "SELECT deptID,deptName FROM dept WHERE isgw=0 ORDER BY orderid";
		
		List<DeptDao> listDept = new ArrayList<DeptDao>();
		Cursor cur = db.rawQuery(sql, null);
		
		while (cur.moveToNext()) {
			DeptDao obj = new DeptDao();
			obj.setDeptID(cur.getString(0));
			obj.setDeptName(cur.getString(1));
			
			listDept.add(obj);
		}
		cur.close();
		
		return listDept;
	}
	
	/**
	 * 取部门列表
	 * @param db
	 * @param groupID
	 * @return
	 */
	public List<DeptDao> queryDept(SQLiteDatabase db, String groupID,String slect) {
		String sql = "SELECT deptID,deptName FROM dept WHERE groupID = ? ORDER BY orderid";
		
		// slect "0" adds the isgw = 0 filter, and any other value lists every department of the
		// group. slect must not be null, because equals is called on it.
		if(slect.equals("0")) {
			sql = "SELECT deptID,deptName FROM dept WHERE isgw = 0 AND groupID = ?  ORDER BY orderid";
		}
		List<DeptDao> listDept = new ArrayList<DeptDao>();
		Cursor cur = db.rawQuery(sql, new String[] {groupID});
		
		while (cur.moveToNext()) {
			DeptDao obj = new DeptDao();
			obj.setDeptID(cur.getString(0));
			obj.setDeptName(cur.getString(1));
			
			listDept.add(obj);
		}
		cur.close();
		
		return listDept;
	}
	
	/**
	 * 取科室列表
	 * @param db
	 * @param parent_depid
	 * @return
	 */
	public List<BmksDao> queryBmks(SQLiteDatabase db, String parent_depid) {
		// Offices come back in px order. Both ID columns are read below through getInt, so SQLite
		// converts their text: "0012" comes back as "12", and non-numeric text as "0".
		String sql = "SELECT ksid,ksbm,ksname,parent_depid FROM bmks where parent_depid = ? ORDER BY px";
		List<BmksDao> listDept = new ArrayList<BmksDao>();

		Cursor cur = db.rawQuery(sql, new String[] {parent_depid});
		while (cur.moveToNext()) {
			BmksDao obj = new BmksDao();
			obj.setKsid(String.valueOf(cur.getInt(0)));
			obj.setKsbm(cur.getString(1));
			obj.setKsname(cur.getString(2));
			obj.setParent_depid(String.valueOf(cur.getInt(3)));
			listDept.add(obj);
		}
		cur.close();

		return listDept;
	}
	
	/**
	 * 取科室列表
	 * @param db
	 * @return
	 */
	public List<BmksDao> queryBmksDep(SQLiteDatabase db) {
		// Unlike queryBmks, this method reads parent_depid as text, leaves ksid unset and returns
		// the rows in whatever order the table yields.
		String sql = "SELECT ksbm,ksname,parent_depid FROM bmks";
		List<BmksDao> listDept = new ArrayList<BmksDao>();

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			BmksDao obj = new BmksDao();
			obj.setKsbm(cur.getString(0));
			obj.setKsname(cur.getString(1));
			obj.setParent_depid(cur.getString(2));
			listDept.add(obj);
		}
		cur.close();
		return listDept;
	}
	
	public String queryBmksdepID(SQLiteDatabase db, String ksbm) {
		// The loop keeps the last row, and under ORDER BY px that is the matching office with the
		// highest px. No match returns "", and a NULL parent_depid becomes the text "null" through
		// String.valueOf.
		String sql = "SELECT parent_depid FROM bmks where ksbm = ? ORDER BY px";
		String depID = "";
		Cursor cur = db.rawQuery(sql, new String[] {ksbm});
		while (cur.moveToNext()) {
			BmksDao obj = new BmksDao();
			depID = String.valueOf(cur.getString(0));
		}
		cur.close();
		return depID;
	}
	
		/**
	 * 取 group Id
	 */
	public String queryGroupID(SQLiteDatabase db, String deptName) {
		// deptName is not unique in the schema, so when names repeat the last row the cursor
		// yields wins. No match returns "".
		String sql = "SELECT groupID FROM dept where deptName = ?";
		String groupID = "";
		Cursor cur = db.rawQuery(sql, new String[] {deptName});
		while (cur.moveToNext()) {
			groupID = cur.getString(0);
		}
		cur.close();

		return groupID;
	}
	
	/**
	 * 取 group Id
	 */
	public String queryGroupIDByDepID(SQLiteDatabase db, String deptId) {
		String sql = "SELECT groupID FROM dept where deptID = ?";
		String groupID = "";
		Cursor cur = db.rawQuery(sql, new String[] {deptId});
		while (cur.moveToNext()) {
			groupID = cur.getString(0);
		}
		cur.close();

		return groupID;
	}
	
	/**
	 * 取 group Name
	 */
	public String queryGroupName(SQLiteDatabase db, String deptName) {
		// The inner join drops departments whose groupID has no dGroup row, so such a name returns
		// "".
		String sql = "SELECT b.groupName FROM dept a JOIN dGroup b ON a.groupID = b.groupID where a.deptName = ?";
		String groupName = "";
		Cursor cur = db.rawQuery(sql, new String[] {deptName});
		while (cur.moveToNext()) {
			groupName = cur.getString(0);
		}
		cur.close();

		return groupName;
	}
	/**
	 * 取 该人员在该部门中的记录数
	 */
	public int queryIsInDept(SQLiteDatabase db, String deptID,String pID) {
		// count(*) always yields exactly one row, so the result is 0 when the person is not in
		// that department. It is higher than 1 when the pair was synced more than once.
		String sql = "SELECT  count(*)   FROM person where deptID = ? and  pID = ?";
		int count = 0;
		Cursor cur = db.rawQuery(sql, new String[] {deptID, pID});
		while (cur.moveToNext()) {
			count = cur.getInt(0);
		}
		cur.close();

		return count;
	}
	
	/**
	 * 取 group Name
	 */
	public String queryGroupNameByID(SQLiteDatabase db, String deptId) {
		String sql = "SELECT b.groupName FROM dept a JOIN dGroup b ON a.groupID = b.groupID where a.deptID = ?";
		String groupName = "";
		Cursor cur = db.rawQuery(sql, new String[] {deptId});
		while (cur.moveToNext()) {
			groupName = cur.getString(0);
		}
		cur.close();

		return groupName;
	}
	
	/**
	 * 取 group Id
	 */
	public int queryGroupIDByDeptID(SQLiteDatabase db,String deptId) {
		// The text groupID is read with getInt, so "12" becomes 12 and non-numeric text becomes 0.
		// A missing department also returns 0.
		String sql = "SELECT groupID FROM dept where deptID = ?";
		int groupID = 0;
		Cursor cur = db.rawQuery(sql, new String[] {deptId});
		while (cur.moveToNext()) {
			groupID = cur.getInt(0);
		}
		cur.close();

		return groupID;
	}
	
	/**
	 * 取 group Name
	 */
	public String queryGroupName(SQLiteDatabase db,int groupId) {
		// groupId is written into the SQL as a number. SQLite applies the column's TEXT affinity
		// to it, so 7 matches a stored "7" but not "07". Unlike most lookups here, this one
		// returns null rather than "" when nothing matches.
		String sql = "SELECT groupName FROM dGroup where groupID ="+groupId;
		String groupName = null;
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			groupName = cur.getString(0);
		}
		cur.close();

		return groupName;
	}
	
	/**
	 * 取 group Name
	 */
	public String queryGroupNameByGroupID(SQLiteDatabase db,int groupId) {
		// Same statement and result as queryGroupName(db, int), including null when no group
		// matches.
		String sql = "SELECT groupName FROM dGroup where groupID ="+groupId;
		String groupName = null;
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			groupName = cur.getString(0);
		}
		cur.close();

		return groupName;
	}
	
	/**
	 * 根据机构ID取部门ID列表
	 * @param db
	 * @param groupId
	 * @return
	 */
	public List<String> queryDepIdByGroupId(SQLiteDatabase db,int groupId) {
		// The same TEXT affinity rule applies to groupId here. Each deptID passes through getInt,
		// so a stored "015" is returned as "15".
		String sql = "SELECT deptID FROM dept where groupID = "+ groupId +" ORDER BY orderid";
		List<String> listDept = new ArrayList<String>();

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			listDept.add(String.valueOf(cur.getInt(0)));
		}
		cur.close();

		return listDept;
	}
	
	public List<DeptDao> queryDepdepID(SQLiteDatabase db, String groupid) {
		// Keeps only departments of the given group whose org_type is 4. No ORDER BY is given, so
		// the rows come in table order.
		String sql = "SELECT deptID,deptName FROM dept where org_type = 4 and groupID = ?";
		List<DeptDao> listDept = new ArrayList<DeptDao>();

		Cursor cur = db.rawQuery(sql, new String[] {groupid});
		while (cur.moveToNext()) {
			DeptDao dept = new DeptDao();
			dept.setDeptID(cur.getString(0));
			dept.setDeptName(cur.getString(1));
			listDept.add(dept);
		}
		cur.close();
		
		return listDept;
	}
	

	public List<DeptDao> queryDepList(SQLiteDatabase db, String pid) {
		// Lists every department of the group, unfiltered and unsorted; compare
		// queryDeptNameByGroupId, which sorts by orderid.
		String sql = "SELECT deptID,deptName FROM dept where groupID = ?";
		List<DeptDao> listDept = new ArrayList<DeptDao>();

		Cursor cur = db.rawQuery(sql, new String[] {pid});
		while (cur.moveToNext()) {
			DeptDao dept = new DeptDao();
			dept.setDeptID(cur.getString(0));
			dept.setDeptName(cur.getString(1));
			listDept.add(dept);
		}
		cur.close();
		return listDept;
	}
	
	public List<DeptDao> queryDeptDao(SQLiteDatabase db, String pid) {
		// Lists every department with org_type 4, across all groups. deptID passes through getInt,
		// so it is normalised to its numeric text.
		String sql = "SELECT deptID,deptName FROM dept where org_type = 4";
		List<DeptDao> listDept = new ArrayList<DeptDao>();

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			DeptDao dept = new DeptDao();
			dept.setDeptID(String.valueOf(cur.getInt(0)));
			dept.setDeptName(cur.getString(1));
			listDept.add(dept);
		}
		cur.close();

		return listDept;
	}
	
	/**
	 * 取科室的上级部门ID列表
	 * @param db
	 * @return
	 */
	public List<String> queryBmksDepId(SQLiteDatabase db) {
		// Produces one entry per bmks row, so a department that parents three offices appears
		// three times. getInt turns non-numeric IDs into "0".
		String sql = "SELECT parent_depid FROM bmks ORDER BY px";

		List<String> listDept = new ArrayList<String>();

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {

			listDept.add(String.valueOf(cur.getInt(0)));
		}
		cur.close();

		return listDept;
	}
	
	/**
	 * 取部门类型
	 */
	public int queryOrg_type(SQLiteDatabase db, String deptID) {
		// Returns 0 both when the department is missing and when its org_type is 0.
		String sql = "SELECT org_type FROM dept where deptID = ?";
		int org_type = 0;
		Cursor cur = db.rawQuery(sql, new String[] {deptID});
		while (cur.moveToNext()) {
			org_type = cur.getInt(0);
		}
		cur.close();

		return org_type;
	}
	
	/**
	 * 根据部门名称取部门ID
	 */
	public String queryBmksDepName(SQLiteDatabase db, String deptName) {
		String sql = "SELECT deptID FROM dept where deptName = ?";
		String deptid = "";
		Cursor cur = db.rawQuery(sql, new String[] {deptName});
		while (cur.moveToNext()) {
			deptid = cur.getString(0);
		}
		cur.close();

		return deptid;
	}
	
	/**
	 * 取人员列表
	 * @param db
	 * @param deptID
	 * @return
	 */
	public List<PersonDao> queryPerson(SQLiteDatabase db,String deptID) {
		
		// Unlike the search methods, this query has no txl filter, so every person in the
		// department is returned in orderid order.
		String sql = "SELECT pID,userName,position,mobilePhone,telPhone,isLeader,mobile2,dh1,dh2,telHome,deptID FROM person " +
				"WHERE " + " deptID = ? ORDER BY orderid";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {deptID});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setpID(cur.getString(0));
			obj.setUserName(cur.getString(1));
			obj.setPosition(cur.getString(2));
			obj.setMobilePhone(cur.getString(3));
			obj.setTelPhone(cur.getString(4));
			obj.setIsLeader(cur.getString(5));
			obj.setMobile2(cur.getString(6));
			obj.setDh1(cur.getString(7));
			obj.setDh2(cur.getString(8));
			obj.setTelHome(cur.getString(9));
			obj.setDepID(cur.getString(10));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
/**
	 * 取人员列表
	 * @param db
	 * @param deptID
	 * @return
	 */
	public List<PersonDao> queryPersonName(SQLiteDatabase db,String deptID) {
		
		String sql = "SELECT userName,pID FROM person WHERE deptID = ? ORDER BY orderid";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {deptID});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setUserName(cur.getString(0));
			obj.setpID(cur.getString(1));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	
	
/**
	 * 取所有人员列表
	 * @param db
	 * @return
	 */
	public List<PersonDao> queryAllPersonName(SQLiteDatabase db) {
		
		// Returns every person in the table, ordered only by person.orderid and not grouped by
		// department.
		String sql = "SELECT userName,pID FROM person ORDER BY orderid";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, null);

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setUserName(cur.getString(0));
			obj.setpID(cur.getString(1));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	/**
	 * 取组织结构列表
	 * @param db
	 * @param groupID
	 * @return
	 */
	public List<DeptDao> queryDeptNameByGroupId(SQLiteDatabase db,String groupID) {
		
		String sql = "SELECT deptID,deptName FROM dept WHERE " + "groupID = ? ORDER BY orderid";
		List<DeptDao> listDept = new ArrayList<DeptDao>();
		Cursor cur = db.rawQuery(sql, new String[] {groupID});

		while (cur.moveToNext()) {
			DeptDao obj = new DeptDao();
			obj.setDeptID(cur.getString(0));
			obj.setDeptName(cur.getString(1));
			listDept.add(obj);
		}
		
		cur.close();
		return listDept;
	}
	
	/**
	 * 取人员列表
	 * @param db
	 * @param account
	 * @return
	 */
	public List<PersonDao> queryPersonPid(SQLiteDatabase db,String account) {
		
		// Looks people up by the login name stored in account. Several rows come back when a
		// person is listed in several departments.
		String sql = "SELECT userName,pID FROM person WHERE " + "account = ? ORDER BY orderid";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {account});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setUserName(cur.getString(0));
			obj.setpID(cur.getString(1));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	/**
	 * 根据用户名称取 人员ID
	 * @return
	 */
	public List<PersonDao> queryPersonpID(SQLiteDatabase db,String userName,String dep) {
		
		// Requires txl = 0 and an exact match on both userName and deptID.
		String sql = "SELECT pID FROM person WHERE txl = 0 AND userName = ? AND deptID = ? ORDER BY orderid";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {userName, dep});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setpID(cur.getString(0));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	/**
	 * 根据用户名称取 人员IDbyName
	 * @return
	 */
	public List<PersonDao> querypersonpID(SQLiteDatabase db,String userName,String dep) {
		
		// Matches txl = 0 and userName only. pID is read through getInt, so it comes back as
		// numeric text.
		String sql = "SELECT pID FROM person WHERE txl = 0 AND userName = ?";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {userName});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setpID(String.valueOf(cur.getInt(0)));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	/**
	 * 根据用户名称取 人员ID
	 * @return
	 */
	public String querypersonPID(SQLiteDatabase db,String userName) {
		
		// When several people share the name, the last row wins. The pID passes through getInt,
		// and "" is returned when there is no match.
		String sql = "SELECT pID FROM person WHERE txl = 0 AND userName = ?";
		String puid = "";
		Cursor cur = db.rawQuery(sql, new String[] {userName});

		while (cur.moveToNext()) {
			puid = String.valueOf(cur.getInt(0));
		}
		
		cur.close();
		return puid;
	}
	
	/**
	 * 根据用户名称取 人员ID
	 * @return
	 */
	public List<PersonDao> querypersonByName(SQLiteDatabase db,String userName) {
		
		// Returns pID and deptID for every row with txl = 0 and this exact userName. Namesakes in
		// different departments each appear.
		String sql = "SELECT pID,deptID FROM person WHERE txl = 0 AND userName = ?";
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, new String[] {userName});

		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setpID(cur.getString(0));
			obj.setDepID(cur.getString(1));
			listPerson.add(obj);
		}
		
		cur.close();
		return listPerson;
	}
	
	/**
	 *  根据 人员ID 取 account
	 * @return
	 */
	public String querypersonAccount(SQLiteDatabase db,String pid) {
		
		// When the account column is NULL, String.valueOf returns the text "null" rather than "".
		String sql = "SELECT account FROM person WHERE txl = 0 AND pID = ?";
		String puid = "";
		Cursor cur = db.rawQuery(sql, new String[] {pid});

		while (cur.moveToNext()) {
			puid = String.valueOf(cur.getString(0));
		}
		
		cur.close();
		return puid;
	}
 
	/**
	 * 取人员列表
	 * @param db
	 * @param pID
	 * @return
	 */
	public List<PersonDao> queryPersonByUID(SQLiteDatabase db,String pID) {
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		// Only the first row for this pID is used to pick the department. The method then returns
		// that department's whole staff list through queryPerson, or an empty list when the pID is
		// unknown.
		String sqlDept = "SELECT deptID FROM person WHERE " + "pID = ?";
		Cursor curDept = db.rawQuery(sqlDept, new String[] {pID});
		String deptID = "";
		if (curDept.moveToNext()) {
			deptID = curDept.getString(0);
			listPerson = queryPerson(db, deptID);
		}
		curDept.close();
		
		return listPerson;
	}
	
	/**
	 * 取人员列表
	 * @param db
	 * @param keyWord
	 * @param tagGroupID select -1
	 * @return
	 */
	public List<PersonDao> queryPersonKey(SQLiteDatabase db,String keyWord,String tagGroupID) {
		
		String keySql = "AND (userName LIKE ? " +
		"OR telPhone LIKE ? " + 
		"OR mobilePhone LIKE ? " +
		"OR mobile2 LIKE ? " +
		"OR dh1 LIKE ? " +
		"OR dh2 LIKE ? " +
		"OR userNamePy like ?" +
		")";
		// The keyword is wrapped in % and bound as a parameter, so the user's % and _ characters
		// still act as LIKE wildcards. SQLite LIKE ignores case only for ASCII letters.
		String keyLike = "%" + keyWord + "%";
		// The seventh argument is the pattern getPYSearchRegExp builds with "%" as its separator,
		// wrapped in % again. It is matched against the userNamePy spelling stored by
		// WriteSynData.
		String[] keyArgs = new String[] {keyLike, keyLike, keyLike, keyLike, keyLike, keyLike,
				"%" + ChineseSpelling.getInstance().getPYSearchRegExp(keyWord, "%") + "%"};
		
		String sql = "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome,c.ksname FROM person a " +
				"LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid " + "LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID WHERE txl = 0 AND 1=1 " + keySql + " ORDER BY b.orderid,a.orderid";
		// tagGroupID "0" switches to a query that adds isgw = 0. isgw comes from the left-joined
		// dept, so a person with no matching department gets NULL there and is dropped.
		if(tagGroupID.equals("0")) {
			sql = "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome,c.ksname FROM person a " +
				"LEFT JOIN bmks c ON a.deptID = c.ksbm " + 
				"LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID WHERE txl = 0 AND isgw = 0 " + keySql +
				" ORDER BY b.orderid,a.orderid";
		}
		
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		Cursor cur = db.rawQuery(sql, keyArgs);
		
		while (cur.moveToNext()) {
			PersonDao obj = new PersonDao();
			obj.setpID(cur.getString(0));
			obj.setDepID(cur.getString(1));
			// The display name puts the department, plus the office name when there is one, in
			// brackets after the name. "A" in department "D" and office "K" becomes "A(D,K)", and
			// without an office it becomes "A(D)".
			String ksname = cur.getString(12);
			if(ksname ==null || ksname.length() <= 0) {
				obj.setUserName(cur.getString(2) + "("+cur.getString(7)+")");
			} else {
				obj.setUserName(cur.getString(2) + "("+cur.getString(7)+","+cur.getString(12)+")");
			}
			
			obj.setPosition(cur.getString(3));
			obj.setMobilePhone(cur.getString(4));
			obj.setTelPhone(cur.getString(5));
			obj.setIsLeader(cur.getString(6));
			obj.setMobile2(cur.getString(8));
			obj.setDh1(cur.getString(9));
			obj.setDh2(cur.getString(10));
			obj.setTelHome(cur.getString(11));
			
			listPerson.add(obj);
		}
		cur.close();
		return listPerson;
	}
	
	/**
	 * 根据人员ID取人员名称
	 * @param db
	 * @param pID
	 * @return
	 */
	public String queryUserName(SQLiteDatabase db,String pID) {
		
		// When pID occurs in several rows, the name from the last one is returned. An unknown pID
		// gives "".
		String sql = "SELECT userName FROM person WHERE pID = ?";
		String userName = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {pID});
		
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		
		while (cur.moveToNext()) {
			userName = cur.getString(0);
		}
		cur.close();
		return userName;
	}
	
	/**
	 * 根据人员ID取部门名称
	 * @param db
	 * @param pID
	 * @return
	 */
	public String queryDeptName(SQLiteDatabase db,String pID) {
		
		// The LEFT JOIN keeps a person whose deptID has no dept row. In that case getString
		// returns null, so the result is null rather than "".
		String sql = "SELECT deptName FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE pID = ?";
		String deptName = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {pID});
		
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		
		while (cur.moveToNext()) {
			deptName = cur.getString(0);
		}
		cur.close();
		return deptName;
	}
	/**
	 * 根据部门ID取部门名称
	 * @param db
	 * @param deptID
	 * @return
	 */
	public String queryDeptNameByID(SQLiteDatabase db,String deptID) {
		
		String sql = "SELECT deptName FROM dept WHERE deptID = ?";
		String deptName = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {deptID});
		
		List<PersonDao> listPerson = new ArrayList<PersonDao>();
		
		while (cur.moveToNext()) {
			deptName = cur.getString(0);
		}
		cur.close();
		return deptName;
	}
	
	/**
	 * 根据用户PID取部门id
	 * @param db
	 * @param
	 * @return
	 */
	public String queryDeptID(SQLiteDatabase db,String pID) {
		
		// A person listed in several departments yields the deptID of the last row, or "" when
		// none matches.
		String sql = "SELECT deptID FROM person WHERE " + "pID = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {pID});
		
		while (cur.moveToNext()) {
			deptID = cur.getString(0);
			
		}
		cur.close();
		return deptID;
	}
	
	/**
	 * 根据部门id从部门表取部门id
	 * @param db
	 * @param
	 * @return
	 */
	public String querydeptID(SQLiteDatabase db,String pID) {
		
		// Reads the ID back through getInt. A stored "007" returns "7", which lets the result show
		// whether the ID exists in dept and also gives its numeric form.
		String sql = "SELECT deptID FROM dept WHERE " + "deptID = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {pID});
		
		while (cur.moveToNext()) {
			deptID = String.valueOf(cur.getInt(0));
			
		}
		cur.close();
		return deptID;
	}
	
	/**
	 * 根据用户PID取部门id
	 * @param db
	 * @param
	 * @return
	 */
	public String queryBmksID(SQLiteDatabase db,String pID) {
		
		// Returns person.deptID for the pID, the last row winning. That value is joined to
		// bmks.ksbm as well as dept.deptID in queryPersonKey.
		String sql = "SELECT deptID FROM person WHERE " + "pID = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {pID});
		
		while (cur.moveToNext()) {
			deptID = cur.getString(0);
			
		}
		cur.close();
		return deptID;
	}
	
	/***
	 * 根据科室名称取上级部门id
	 * @param db
	 * @param ksname
	 * @return
	 */
	public String queryBmksParentid(SQLiteDatabase db,String ksname) {
		
		// Office names are not unique, so the parent of the last matching row is returned. No
		// match gives "".
		String sql = "SELECT parent_depid FROM bmks WHERE " + "ksname = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {ksname});
		while (cur.moveToNext()) {
			deptID = cur.getString(0);
		}
		cur.close();
		return deptID;
	}
	
	
	/***
	 * 根据科室名称取科室编码
	 * @param db
	 * @param ksname
	 * @return
	 */
	public String queryBmksparentid(SQLiteDatabase db,String ksname) {
		
		// Returns the ksbm code of the last office with this name, or "" when there is none.
		String sql = "SELECT ksbm FROM bmks WHERE " + "ksname = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {ksname});
		while (cur.moveToNext()) {
			deptID = cur.getString(0);
		}
		cur.close();
		return deptID;
	}
	
	/**
	 * 根据部门编码id取部门名称
	 * @param db
	 * @param ksbm
	 * @return
	 */
	public String queryBmksksbm(SQLiteDatabase db,String ksbm) {
		
		// Returns the name of the last office with this ksbm code, or "" when there is none.
		String sql = "SELECT ksname FROM bmks WHERE " + "ksbm = ?";
		String deptID = "";
		
		Cursor cur = db.rawQuery(sql, new String[] {ksbm});
		while (cur.moveToNext()) {
			deptID = cur.getString(0);
		}
		cur.close();
		return deptID;
	}
	
	/**
	 * 根据上级部门id取科室列表
	 * @param db
	 * @param ksbm
	 * @return
	 */
	public List<BmksDao> queryBmksiD(SQLiteDatabase db,String ksbm) {
		
		// Lists the name and code of each office whose parent_depid equals the argument, in table
		// order.
		String sql = "SELECT ksname,ksbm FROM bmks WHERE " + "parent_depid = ? ";
		Cursor cur = db.rawQuery(sql, new String[] {ksbm});
		List<BmksDao> listDept = new ArrayList<BmksDao>();
		while (cur.moveToNext()) {
			BmksDao dept = new BmksDao();
			dept.setKsname(cur.getString(0));
			dept.setKsbm(cur.getString(1));
			listDept.add(dept);
		}
		cur.close();
		return listDept;
	}
	
	/** 
	* 根据电话号码取相关人信息 
	* @param phone  电话号码 
	* @return  姓名,部门,职务
	*/ 
	public String queryPersonDesc(SQLiteDatabase db,String phone) {
		
		//号码带或不带区号0514均可匹配
		String phoneLike = phone;
		// The number is matched both as given and with the four-digit prefix 0514 toggled.
		// "051412345678" also tries "12345678", and "12345678" also tries "051412345678". Numbers
		// of four characters or fewer are matched only as given.
		if (phone.length() > 4) {
			if (phone.substring(0, 4).equals("0514")) {
				phoneLike = phone.substring(4);
			} else {
				phoneLike = "0514" + phone;
			}
		}
						
		// Two groups of the same five phone columns are ORed together: the first group is compared
		// with the number as given, the second with the toggled form.
		String keySql = "AND ((telPhone = ? " +
		"OR mobilePhone = ? " + 
		"OR mobile2 = ? " +
		"OR dh1 = ? " +
		"OR dh2 = ? " +
		")" +
		" OR (telPhone = ? " +
		"OR mobilePhone = ? " + 
		"OR mobile2 = ? " +
		"OR dh1 = ? " +
		"OR dh2 = ? " +
		"))";
		// The order of the bound values must follow the placeholders: five copies of phone, then
		// five of phoneLike.
		String[] keyArgs = new String[] {phone, phone, phone, phone, phone,
				phoneLike, phoneLike, phoneLike, phoneLike, phoneLike};
		
		String sql = "SELECT userName,deptName,position FROM person a " +
				"LEFT JOIN dept b ON a.deptID = b.deptID " + "WHERE 1=1 " + keySql ;
		
		String desc = "";
		Cursor cur = db.rawQuery(sql, keyArgs);

		// Only the last matching person is described, as "name,department,position". A NULL field
		// shows up as the text "null", and no match returns "".
		while (cur.moveToNext()) {
			desc = cur.getString(0) + "," + cur.getString(1) + "," + cur.getString(2);
		}
		cur.close();
		
		return desc;
	}
	

}
