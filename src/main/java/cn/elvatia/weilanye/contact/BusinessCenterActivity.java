/*
 * Screen where a logged-in business sees its stored image, name and phone from preferences, picks
 * a new picture from the gallery and uploads it. Choosing a picture starts a PICK_PHOTO request.
 * onActivityResult turns the returned content URI into a file path in imagePath and previews it.
 * Submit runs uploadImage on a background thread, which sends that file with linkId to the API,
 * shows the server's statusMsg and closes the screen.
 */
package cn.elvatia.weilanye.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.base.MyPrefs_;

import com.github.fly2013.common.LogUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

import retrofit.mime.TypedFile;

@EActivity(R.layout.business_center)
public class BusinessCenterActivity extends Activity {

	private static final int PICK_PHOTO = 1;
	private static final int TAKE_PHOTO = 2;
	@ViewById
	ImageView businessImage, imagePreview;
	@FromHtml(R.string.business_center)
	@ViewById
	TextView topTitle;
	@ViewById
	TextView businessName, businessPhone;
	@StringRes
	String hotline;
	@Pref
	MyPrefs_ myPrefs;
	@App
	MyApplication app;
	/**
	 * File path of the picked image; it stays null until a pick succeeds, and uploadImage checks
	 * this before sending.
	 */
	String imagePath;

	@AfterViews
	void init() {
		if (!TextUtils.isEmpty(myPrefs.linkImage().get()))
			Picasso.with(this).load(myPrefs.linkImage().get())
					.into(businessImage);
		businessName.setText(myPrefs.name().get());
		// The hotline string is a prefix to the stored phone number.
		businessPhone.setText(hotline + myPrefs.phone().get());
	}

	@Click({ R.id.top_back, R.id.btn_choose, R.id.btn_submit })
	void myClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_choose:
			Intent intentPhoto = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentPhoto, PICK_PHOTO);
			break;
		case R.id.btn_submit:
			uploadImage();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_PHOTO && data != null) {
				Uri selectedImage = data.getData();
				// Queries the MediaStore DATA column to turn the content URI into a filesystem
				// path, because TypedFile needs a File.
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage, filePath,
						null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				imagePath = c.getString(columnIndex);
				c.close();
				LogUtils.i("imagePath=" + imagePath);
				Picasso.with(this).load(selectedImage).into(imagePreview);
			}
		}
	}

	@Background
	void uploadImage() {
		try {
			if (TextUtils.isEmpty(imagePath)) {
				app.show("请先选择图片");
				return;
			}
			File file = new File(imagePath);
			// The file is always sent with the image/jpg MIME type, whatever its real format.
			TypedFile image = new TypedFile("image/jpg", file);
			JSONObject obj = app.api.upload(myPrefs.linkId().get(), image);
			LogUtils.i("obj=" + obj);
			app.show(obj.optString("statusMsg"));
			// The screen closes after any server reply, whether or not statusMsg reports success;
			// only an exception keeps it open.
			finish();
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			app.show("上传失败");
		}
	}
}
