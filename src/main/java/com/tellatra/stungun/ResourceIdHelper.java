/*
 * Finds resource ids by name through reflection on the app's generated R classes, so other code
 * can name drawables, raw files and strings as strings. A result of -1 marks any failure, and the
 * string lookup turns that into null.
 */
package com.tellatra.stungun;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
	/***
	 * 根据资源属性，返回资源ID
	 * 
	 * @param resourceClassName 资源ID类，必须填"R."前面部分，如"R.id"写"id"
	 *            "R.drawable"写"drawable" "R.string"写"string"
	 * @param resourceValueName
	 *            ID的属性名称，如"R.id.title"写"title" "R.drawable.icon"写"icon"
	 *            "R.string.app_name"写"app_name"
	 */
	static public int getResourceId(Context context,
			String resourceClassName, String resourceValueName) {
		// Stays -1 for a null context, an empty class or field name, or any reflection error,
		// which is printed and not rethrown.
		int resourceId = -1;
		if (context != null && !TextUtils.isEmpty(resourceClassName)
				&& !TextUtils.isEmpty(resourceValueName)) {
			try {
				// For example, package com.tellatra.stungun and "drawable" give
				// "com.tellatra.stungun.R$drawable", the nested-class form that Class.forName
				// needs.
				String rClassName = context.getPackageName() + ".R$"
						+ resourceClassName;
				Class<?> rClass = Class.forName(rClassName);
				Field resourceField = rClass.getField(resourceValueName);
				// R fields are static, so the object argument is ignored.
				resourceId = resourceField.getInt(rClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resourceId;
	}

	/***
	 * 获取自定义字段
	 * 
	 * @param customVarName
	 *            自定义字段名
	 */
	static public String getCustomVarInStringResource(Context context,
			String customVarName) {
		String val = null;
		int resId = getResourceId(context, "string", customVarName);
		// Gives null when no string resource of that name is found.
		if (resId != -1)
			val = context.getString(resId);
		return val;
	}
}
