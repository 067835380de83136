/*
 * Holds state shared across the whole process: config properties read from assets, system
 * settings, a news list, the cart, the current city, update flags and the logged-in user. The user
 * fields are loaded from the private "user" SharedPreferences file at startup and written back by
 * setUserInfo, so a login survives a restart. A user_id of 0 means nobody is logged in. All other
 * fields live only in memory.
 */
package com.raltedex.activity;

import android.app.Application;
import android.content.SharedPreferences;

import com.raltedex.entity.CartList;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.SysConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 全局应用：配置、系统设置、登录用户（保存在SharedPreferences，重启后仍在）、购物车、升级标志
 */
public class RaltedexApplication extends Application {
	private Properties config = new Properties();
	private SysConfig sysCfg = new SysConfig();
	private List<FHashMap> raltedexNewsList = new ArrayList<FHashMap>();
	private CartList cartList;
	private int curCityId;
	private String aboutInfo;

	private boolean needUpdate = false;
	/**
	 * needUpdate starts false and updateTip starts true; both change only through their setters.
	 */
	private boolean updateTip = true;
	private boolean startTimer = false;
	private String updateFile;
	private int updateFileSize;

	private int user_id;
	private String email;
	private String user_pwd;
	private String user_name;
	private String user_avatar;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the asset is missing or unreadable, the exception is only logged and config stays
			// empty, so later getProperty calls such as the server_url lookup return null.
			InputStream in = getAssets().open("config.properties");
			config.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cartList = new CartList(this);
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// Defaults of 0 and null stand for a logged-out user when the file holds nothing.
		user_id = sp.getInt("user_id", 0);
		email = sp.getString("email", null);
		user_pwd = sp.getString("user_pwd", null);
		user_name = sp.getString("user_name", null);
		user_avatar = sp.getString("user_avatar", null);
	}

	/**
	 * flag 为1时保存登录用户，为0时（退出）清除
	 */
	public void setUserInfo(int user_id, String email, String user_pwd, String user_name, String user_avatar, int flag) {
		// The memory fields take the passed values whatever the flag is, so a logout call must
		// itself pass user_id 0 for getUser_id to report logged out before the next restart.
		this.user_id = user_id;
		this.email = email;
		this.user_pwd = user_pwd;
		this.user_name = user_name;
		this.user_avatar = user_avatar;
		SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
		if (flag == 1) {
			editor.putInt("user_id", user_id).putString("email", email).putString("user_pwd", user_pwd)
					.putString("user_name", user_name).putString("user_avatar", user_avatar);
		} else {
			// clear() removes every key in the user file, not only the five written above.
			editor.clear();
		}
		// commit writes synchronously on the calling thread, so the file is updated when
		// setUserInfo returns; LoginTask calls this from its background thread.
		editor.commit();
	}

	public int getUser_id() {
		return user_id;
	}

	public String getEmail() {
		return email;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public Properties getConfig() {
		return config;
	}

	public SysConfig getSysCfg() {
		return sysCfg;
	}

	public List<FHashMap> getRaltedexNewsList() {
		return raltedexNewsList;
	}

	public CartList getCartList() {
		return cartList;
	}

	public int getCurCityId() {
		return curCityId;
	}

	public void setCurCityId(int curCityId) {
		this.curCityId = curCityId;
	}

	public void setAboutInfo(String aboutInfo) {
		this.aboutInfo = aboutInfo;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(boolean updateTip) {
		this.updateTip = updateTip;
	}

	public void setStartTimer(boolean startTimer) {
		this.startTimer = startTimer;
	}

	public String getUpdateFile() {
		return updateFile;
	}

	public void setUpdateFile(String updateFile) {
		this.updateFile = updateFile;
	}

	public int getUpdateFileSize() {
		return updateFileSize;
	}

	public void setUpdateFileSize(int updateFileSize) {
		this.updateFileSize = updateFileSize;
	}
}
