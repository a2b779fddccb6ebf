/*
 * Reuses ProfileMyUpload's grid loading for liked items, overriding only onCreate to enable
 * smoothing paint flags before onCreateFunc runs.
 */
package com.belroria.online;

import android.app.Activity;
import android.widget.GridView;

//프로파일 마이 업로드 클래스 및 좋아요 항목 같이 사용.
public class ProfileMyLike extends ProfileMyUpload {
	ProfileMyLike(Activity _activity, GridView _g, String _URLView1) {
		super(_activity, _g, _URLView1);
	}

	@Override
	protected void onCreate() {
		// 비트맵팩토리 옵션 및 캔버스 옵션 설정.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		onCreateFunc();
	}
}
