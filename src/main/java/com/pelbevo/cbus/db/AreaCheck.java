/*
 * Looks up one level of the area hierarchy by rescanning the raw area file on every call and
 * keeping the lines whose parent code matches. selectParent starts from the fixed city code. Each
 * returned entity's pcode holds its own code, which the caller passes back to selectChild for the
 * next level down.
 */
package com.pelbevo.cbus.db;

import android.content.Context;

import com.pelbevo.cbus.entity.CityAreaEntity;
import com.calmefen.hdbus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市区域查询：区、道路、街道三级。
 * 数据在 res/raw/wh_area，每行“编码,上级编码,名称”；区的上级编码是城市编码218。
 */
public class AreaCheck {

	private static final String CITY_CODE = "218";

	private Context mContext;

	public AreaCheck(Context context) {
		mContext = context;
	}

	/** 全部的区 */
	public List<CityAreaEntity> selectParent() {
		return selectChild(CITY_CODE);
	}

	/** 某一项的下级：区的道路，或道路的街道 */
	public List<CityAreaEntity> selectChild(String pcode) {
		List<CityAreaEntity> list = new ArrayList<CityAreaEntity>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getResources()
					.openRawResource(R.raw.wh_area), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split(",");
				// Lines that do not split into exactly three fields are skipped, as is any line
				// whose parent code differs.
				if (item.length == 3 && item[1].equals(pcode)) {
					CityAreaEntity area = new CityAreaEntity();
					area.setPcode(item[0]);
					area.setName(item[2]);
					list.add(area);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
