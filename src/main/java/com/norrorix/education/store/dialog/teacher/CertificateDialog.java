/*
 * Presents a list of certificate types and reports which one the user picks for a given slot. The
 * class is itself an AlertDialog. The constructor shows it, blocks cancelling, then builds the
 * views, the listener and the list in that order, because the last two use views that initView
 * finds. A row tap arrives through onItemSelected, which passes the slot index and the row
 * position to the callback and then closes; the close image only closes.
 */
package com.norrorix.education.store.dialog.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.certificate.TypeDialogAdapter;
import com.norrorix.education.store.bean.CertificateTypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

public class CertificateDialog extends android.app.AlertDialog implements
		View.OnClickListener, CodeListener {
	private Activity activity;
	private ImageView closeImg;
	private ImageView bgImg;
	private RecyclerView recyclerView;

	private ArrayList<CertificateTypeInfo> certificates = new ArrayList<>();
	private WrapperAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;

	private FilterListener callback;
	/**
	 * Passed back unchanged with each selection so the caller knows which slot the chosen type
	 * belongs to.
	 */
	private int typeIndex;

	public CertificateDialog(Activity activity, FilterListener callback,
			ArrayList<CertificateTypeInfo> certificates, int typeIndex) {
		super(activity);
		show();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Clearing this flag lets the dialog window take input-method focus.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		this.activity = activity;

		this.callback = callback;
		this.certificates = certificates;
		this.typeIndex = typeIndex;

		initView();
		initListener();
		initRecyclerView();
	}

	private void initView() {

		Window window = getWindow();
		window.setContentView(R.layout.dialog_add_teacher_certificate);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		closeImg = (ImageView) window.findViewById(R.id.close_img);
		bgImg = (ImageView) window.findViewById(R.id.bg_img);

		recyclerView = (RecyclerView) window.findViewById(R.id.recycler_view);

	}

	private void initListener() {
		closeImg.setOnClickListener(this);
	}

	private void initRecyclerView() {
		// The adapter receives this dialog as its CodeListener, which routes row taps to
		// onItemSelected.
		adapter = new WrapperAdapter(new TypeDialogAdapter(activity, this,
				certificates));

		recyclerView.setAdapter(adapter);

		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	public void onClick(View v) {
		// Taps that StoreUtils.isFastDoubleClick flags are dropped.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.close_img:
				dismissDialog();
				break;
			}
		}
	}

	public void dismissDialog() {
		dismiss();
	}

	@Override
	public void onItemSelected(int position) {
		// The slot index goes first and the row position second; the order of the certificates
		// list decides what the position means.
		callback.twoIntFilter(typeIndex, position);
		dismissDialog();
	}

}
