/*
 * Holds one statistics record: string fields about the app build, device, locale, network and
 * screen, plus an action code, app version, keyword and package name. getStatInfo fills a record
 * from a User and the current device state. toString writes the eighteen fields in the fields
 * array as name=value pairs joined by backticks. parse reads a comma-separated string of twenty
 * values. The two formats differ, because toString leaves out keyword, packageName, action and
 * appVer, so its output cannot be fed back to parse.
 */
package com.gartalix.photo.collage.model;

import android.os.Build;

import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.DeviceUtils;
import com.gartalix.photo.collage.Screen;
import com.gartalix.photo.model.User;

import java.lang.reflect.Field;
import java.util.Locale;

public class StatInfo
{

	public String app;
	public String buildType;
	public String ch;
	public String ch_code;
	public String flavor;
	public String imei;
	public String imsi;
	public String lang;
	public String lowDevice;
	public String mac;
	public String net;
	public String osver;
	public String scr;
	public String sid;
	public String sitetype;
	public String ua;
	public String ver;
	public String vercode;

	public int action = 0;
	public String appVer = "1";

	public String keyword;

	public String packageName;

	/**
	 * These are the fields toString reads by reflection, in output order. Each entry must name a
	 * public String field of this class, or toString throws.
	 */
	private static String[] fields = new String[] { "app", "buildType", "ch", "ch_code", "flavor", "imei", "imsi",
			"lang", "lowDevice", "mac", "net", "osver", "scr", "sid", "sitetype", "ua", "ver", "vercode" };

	@Override
	public String toString()
	{
		try
		{
			String result = null;
			for (String fieldName : fields)
			{
				// getField finds only public fields, so making a listed field private turns this
				// into a NoSuchFieldException.
				Field field = getClass().getField(fieldName);
				// A null field prints as "null". For example, app="a" and ch="" give
				// "app=a`buildType=...`ch=`...".
				String fieldValue = (String) field.get(this);
				if (result == null)
				{
					result = fieldName + "=" + fieldValue;
				}
				else
				{
					result += "`" + fieldName + "=" + fieldValue;
				}
			}

			return result;
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The input needs at least twenty comma-separated values, or an ArrayIndexOutOfBoundsException
	 * is thrown. String.split drops trailing empty strings, so an input ending in empty values
	 * also comes up short. Values from index 10 onward are trimmed and the first ten are not.
	 * action and appVer keep their defaults.
	 */
	public static StatInfo parse(String actionStr)
	{
		String[] val = actionStr.split(",");
		StatInfo stat = new StatInfo();
		stat.app = val[0];
		stat.buildType = val[1];
		stat.ch = val[2];
		stat.ch_code = val[3];
		stat.flavor = val[4];
		stat.imei = val[5];
		stat.imsi = val[6];
		stat.lang = val[7];
		stat.lowDevice = val[8];
		stat.mac = val[9];
		stat.net = val[10].trim();
		stat.osver = val[11].trim();
		stat.scr = val[12].trim();
		stat.sid = val[13].trim();
		stat.sitetype = val[14].trim();
		stat.ua = val[15].trim();
		stat.ver = val[16].trim();
		stat.vercode = val[17].trim();
		stat.keyword = val[18].trim();
		stat.packageName = val[19].trim();
		return stat;
	}

	public static StatInfo getStatInfo(User user, String keyword, String pckName, int action, String appVer)
	{
		StatInfo stat = new StatInfo();
		stat.app = "fastdownload1";
		stat.buildType = "publish";
		stat.ch = "";
		stat.ch_code = "5";
		stat.flavor = "union";
		stat.imei = user.imei;
		stat.imsi = user.imsi;
		stat.lang = Locale.getDefault().getLanguage();
		stat.lowDevice = "1";
		stat.mac = user.mac;
		stat.net = DeviceUtils.getNetType(BaseApplication.getInstance());
		// mac is kept only when the network type is exactly "wifi"; any other type clears it to
		// null.
		if (!stat.net.equals("wifi"))
		{
			stat.mac = null;
		}
		stat.osver = Build.VERSION.RELEASE;
		stat.scr = Screen.get(BaseApplication.getInstance());
		// A new sid is requested on every call, so two records built for the same user carry
		// different sids.
		stat.sid = DeviceUtils.genSid();
		stat.sitetype = "050";
		stat.ua = Build.MODEL;
		stat.ver = "2.1.9.0";
		stat.vercode = "47";
		stat.keyword = keyword;
		stat.packageName = pckName;

		stat.action = action;
		stat.appVer = appVer;

		return stat;
	}

}
