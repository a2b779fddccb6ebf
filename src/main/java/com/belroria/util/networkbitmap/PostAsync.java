package com.belroria.util.networkbitmap;

import android.os.AsyncTask;

/**
 * Declares no behaviour; each subclass implements its own background work.
 */
public abstract class PostAsync extends AsyncTask<Void, Void, Void> {
	
	//이녀석의 역할은 생산자 전용으로 사용
	//동작은 각 처리하고 싶은 실제로직에서 구현하도록 만든다

}
