/*
 * Shows a form for registering a repair point, or for completing one when the "Type" extra is
 * "infocomplete", and submits it with three uploaded photos. Location fixes reach
 * MyLocationListener, which rounds the point and starts a reverse geocode. The geocode listener
 * fills the address fields while _locate is set. Loading, saving and uploading run on plain
 * threads that post Messages to _handler, which dismisses the progress dialog and updates views on
 * the main thread. The fields type and protraitPath carry the chosen image slot and file path from
 * the tap, through onActivityResult, to the upload thread.
 */
package com.pellabex.phonerepair.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.GPSUtil;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.ImageUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KDRegActivity extends BaseActivity {
	private SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
	private Calendar regdateAndTime=Calendar.getInstance(Locale.CHINA);
	private Calendar workateAndTime=Calendar.getInstance(Locale.CHINA);
	/**
	 * Created in onCreate, started in onResume and stopped in onPause, so fixes arrive only while
	 * the screen is in front.
	 */
	private LocationClient mLocationClient=null;
	private MyLocationListener myListener=new MyLocationListener();
	private GeoCoder _geoCoder=null;
	/**
	 * Built in initialHandler before any worker thread is started, because every background result
	 * is posted through it.
	 */
	private Handler _handler=null;
	/**
	 * Holds at most one dialog; dissDialog sets it back to null, so the next showDialog builds a
	 * new one.
	 */
	private ProgressDialog _progressDialog=null;
	/**
	 * Last fix, rounded to six decimals; the geocode listener writes it into the coord field as
	 * "lat,lon", for example "31.123457,121.456789".
	 */
	private LatLng _gpsPoint=null;
	/**
	 * Whether the next located address fills the address fields: the first one, and one after each
	 * refresh. Typed or loaded values stay otherwise.
	 */
	private boolean _locate=true;
	private EditText mpoint_name;
	private EditText province;
	private EditText city;
	private EditText area;
	private EditText address;
	private EditText _coord;
	private EditText linker_name;
	private EditText linker_num;
	private EditText store_about;
	private RadioGroup is_visit;
	private TextView work_time;
	private ImageView img1;
	private ImageView img11;
	private ImageView img2;
	private Button submit;
	private Uri cropUri;
	private String protraitPath;
	private TextView mpoint_type;
	/**
	 * Slot for the next photo: 0 for img1, 1 for img2, 2 for img11; uploadNewPhoto sends any value
	 * other than 0 or 2 to img2.
	 */
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_kd);
		// Views must be bound before the geocode listener or refreshInfos can write to them.
		initialView();
		// Must come before the initialData thread, which posts its result to _handler.
		initialHandler();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initialLocationOptions();
		_geoCoder=GeoCoder.newInstance();
		_geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				ReverseGeoCodeResult.AddressComponent address1 = result.getAddressDetail();
				// A fix with no address detail is ignored and leaves _locate set, so a later
				// answer can still fill the fields.
				if (address1 != null && _locate) {
					_locate=false;
					province.setText(address1.province);
					city.setText(address1.city);
					area.setText(address1.district);
					// Street and street number are joined with no separator.
					KDRegActivity.this.address.setText(address1.street + address1.streetNumber);
					if(_gpsPoint!=null){
						String str=_gpsPoint.latitude+","+_gpsPoint.longitude;
						_coord.setText(str);
					}
				}
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}});
		// The client is started only in onResume, which runs after onCreate, so the isStarted
		// guard can skip this request. Updates then come from the scan span; only the first
		// located address fills the fields.
		this.requestLoc();
		// "infocomplete" puts the form in edit mode: the title changes and the saved record is
		// loaded off the main thread, since mendList4Http is a network call.
		String type = this.getIntent().getStringExtra("Type");
		if("infocomplete".equals(type)){
			TextView title=((TextView)this.findViewById(R.id.sj_title));
			title.setText(R.string.sj_info_complete);
			new Thread(){
				@Override
				public void run() {
					initialData();
				}
			}.start();
		}
	}
	/**
	 * Loads the user's saved records, keeps only the first one, or an empty map if there are none,
	 * and hands it to refreshInfos through _handler. An empty map clears every field and checks
	 * the first radio button.
	 */
	private void initialData() {
		SharedPreferences prefs = this.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		// Defaults to -1 here, while submitData and uploadPhotoing default to 0.
		int userid = prefs.getInt("UserID", -1);
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("userid", userid);
		List<Map<String,Object>> mendlist = AWLocalInterface.mendList4Http(getBaseContext(), param);
		Map<String, Object> map =mendlist.size()>0? mendlist.get(0):new HashMap<String,Object>();
		Message msg =_handler.obtainMessage(107374185, map);
		msg.sendToTarget();
	}
	@Override
	public void onPause() {
		mLocationClient.stop();
		super.onPause();
	}
	@Override
	public void onResume() {
		mLocationClient.start();
		super.onResume();
	}
	@Override
	public void onDestroy() {
		_geoCoder.destroy();
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}
	/**
	 * Asks for a fresh fix only when the client is running. Otherwise the call does nothing and
	 * the next fix comes from the scan span.
	 */
	private void requestLoc(){
		if(mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.requestLocation();
		}
	}
	private void initialLocationOptions(){
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType(CoordinateConverter.CoordType.GPS.name()); // 设置返回的定位结果坐标类型
		// With a 500 ms scan span, fixes repeat while the client runs. Each fix starts a reverse
		// geocode, but only an answer while _locate is set fills province, city, area, address and
		// coord.
		option.setScanSpan(500); // 设置发起定位请求的间隔时间为500ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	private void initialView() {
		// Worktime Spinner
		Spinner worktime_spiner = (Spinner) findViewById(R.id.work_time_spinner);
		// Copies the chosen item into the work_time view. The no_limit item instead clears the
		// text and shows the work_times string as a hint.
		worktime_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				TextView worktimeTxt = (TextView) KDRegActivity.this.findViewById(R.id.work_time);
				String content = (String) adapter.getItemAtPosition(position);
				if (content.equals(getString(R.string.no_limit))) {
					content = getString(R.string.work_times);
					worktimeTxt.setHint(content);
					worktimeTxt.setText("");
				} else {
					worktimeTxt.setText(content);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		
		mpoint_name=(EditText)findViewById(R.id.mpoint_name);
		province = (EditText) findViewById(R.id.province);
		city= (EditText) findViewById(R.id.city);
		area= (EditText) findViewById(R.id.area);
		address=(EditText) findViewById(R.id.address);
		_coord=(EditText) findViewById(R.id.coord);
		linker_name=(EditText)findViewById(R.id.linker_name);
		linker_num=(EditText)findViewById(R.id.linker_num);
		
		store_about=(EditText)findViewById(R.id.store_about);
		is_visit=(RadioGroup)findViewById(R.id.is_visit);
		work_time=(TextView)findViewById(R.id.work_time);
		img1=(ImageView)findViewById(R.id.img1);
		img11=(ImageView)findViewById(R.id.img11);
		img2=(ImageView)findViewById(R.id.img2);
		submit=(Button)findViewById(R.id.submit);
	
		// Each listener captures its own view id, and getSubmitOnClickListener switches on that
		// id, not on the clicked view.
		submit.setOnClickListener(getSubmitOnClickListener(submit.getId()));
		View work_time_btn = findViewById(R.id.work_time_btn);
		work_time_btn.setOnClickListener(getSubmitOnClickListener(work_time_btn.getId()));
		img1.setOnClickListener(getSubmitOnClickListener(img1.getId()));
		img11.setOnClickListener(getSubmitOnClickListener(img11.getId()));
		img2.setOnClickListener(getSubmitOnClickListener(img2.getId()));
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.refresh_btn:
					// Setting _locate before the request lets the next geocode answer overwrite
					// whatever was typed or loaded.
					_locate=true;
					KDRegActivity.this.requestLoc();
					break;
				default:
					break;
				}
			}
		};
		this.findViewById(R.id.refresh_btn).setOnClickListener(onClick);
		
		
	}
	/**
	 * Builds one click handler per view id. submit validates and sends, the image views set type
	 * before the picker dialog opens, and work_time_btn opens the spinner's list. Any other id
	 * does nothing.
	 */
	private View.OnClickListener getSubmitOnClickListener(final int btnId){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(btnId){
				case R.id.submit:
					KDRegActivity.this.submitData();
					break;
				case R.id.img1:
					type=0;
					KDRegActivity.this.imageChooseItem();
					break;
				case R.id.img2:
					type=1;
					KDRegActivity.this.imageChooseItem();
					break;
				case R.id.img11:
					type=2;
					KDRegActivity.this.imageChooseItem();
					break;
				case R.id.work_time_btn:
					final Spinner worktime_spiner=(Spinner) findViewById(R.id.work_time_spinner);
					worktime_spiner.performClick();
					break;
				}
			}
		};
	}
	/**
	 * DatePicker months start at 0, so 1 is added. Parts are not zero-padded: month index 0 and
	 * day 5 give "-1-5" after the year.
	 */
	private DatePickerDialog.OnDateSetListener dateListener(final Button b){
		return new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				b.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
			}
		};
	}
	/**
	 * Checks that the fields are filled by walking the layout tree, not the bound fields. The
	 * first empty field posts its hint plus a suffix and stops. Otherwise it gathers the values
	 * and saves them on a worker thread.
	 */
	private void submitData() {
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.base_panel);
		final Map<String, Object> dataMap=new HashMap<String, Object>();
		// Child 1 of the first row of base_panel is the name field and is checked on its own; its
		// hint may be null.
		ViewGroup iv=(ViewGroup)vg.getChildAt(0);
		TextView tv0=(TextView)iv.getChildAt(1);
		String kdf_name =tv0.getText().toString().trim();
		if(kdf_name.equals("")){
			String hint0 = tv0.getHint() == null ? "" : tv0.getHint().toString().trim();
			Message msg =_handler.obtainMessage(17476,hint0+"为空");
			msg.sendToTarget();
			return ;
		}else{
			// Rows 1 to count-3 are checked, and the last two rows are skipped. With 10 rows,
			// indices 1 to 7 are checked; kdf_panel starts at 0.
			for(int i=1;i<vg.getChildCount()-2;i++){
				iv=(ViewGroup)vg.getChildAt(i);
				if(iv.getChildAt(0) instanceof TextView){
					TextView tv=(TextView)iv.getChildAt(0);
					if(tv.getText().toString().trim().equals("")){
						Message msg =_handler.obtainMessage(17476,tv.getHint().toString().trim()+"为空");
						msg.sendToTarget();
						return ;
					}
				}
			}
			vg=(ViewGroup) this.findViewById(R.id.kdf_panel);
			for(int i=0;i<vg.getChildCount()-2;i++){
				iv=(ViewGroup)vg.getChildAt(i);
				if(iv.getChildAt(0) instanceof TextView){
					TextView tv=(TextView)iv.getChildAt(0);
					if(tv.getText().toString().trim().equals("")){
						Message msg =_handler.obtainMessage(17476,tv.getHint().toString().trim()+"为空");
						msg.sendToTarget();
						return ;
					}
				}
			}
			dataMap.put("mtname", mpoint_name.getText().toString());
			dataMap.put("province", province.getText().toString());
			dataMap.put("city", city.getText().toString());
			dataMap.put("area", area.getText().toString());
			dataMap.put("address", address.getText().toString());
			dataMap.put("coord", _coord.getText().toString());
			dataMap.put("linkman", linker_name.getText().toString());
			dataMap.put("linktel", linker_num.getText().toString());
			dataMap.put("intro", store_about.getText().toString());
			dataMap.put("servetime", work_time.getText().toString());
			// If no radio button is checked, no "ifvisit" key is sent.
			switch(is_visit.getCheckedRadioButtonId()){
				case R.id.visit_yes:
					dataMap.put("ifvisit", 1);
					break;
				case R.id.visit_no:
					dataMap.put("ifvisit", 0);
					break;
			}
			// Each tag holds the path returned by the upload. Every occurrence of PHOTOS_HEAD1 is
			// removed, which leaves the form that refreshInfos prepends PHOTOS_HEAD1 to.
			if(img1.getTag()!=null)
				dataMap.put("licensecopy", String.valueOf(img1.getTag()).replace(AWEnvironments.PHOTOS_HEAD1, ""));
			if(img11.getTag()!=null)
				dataMap.put("licensecopy2", String.valueOf(img11.getTag()).replace(AWEnvironments.PHOTOS_HEAD1, ""));
			if(img2.getTag()!=null)
				dataMap.put("identity", String.valueOf(img2.getTag()).replace(AWEnvironments.PHOTOS_HEAD1, ""));
			// Shown before the thread starts; whichever message the thread posts dismisses it.
			showDialog();
			new Thread(){
				@Override
				public void run() {
					SharedPreferences prefs = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
					int userid = prefs.getInt("UserID", 0);
					dataMap.put("userid", userid );
					Map<String, Object> map =AWLocalInterface.mendSave4Http(getBaseContext(), dataMap);
					// The "result" value is unboxed as Integer, and only 1 counts as success. On
					// failure the server's "msg" value is shown, or, with no answer, the network one.
					if(map!=null && (Integer)(map.get("result"))==1){
						int msgObj=R.string.kd_msg_success;
						// The same "Type" extra picks the success text: edit mode gets
						// edit_msg_success.
						String type = KDRegActivity.this.getIntent().getStringExtra("Type");
						if("infocomplete".equals(type)){
							msgObj =R.string.edit_msg_success;
						}
						Message msg =_handler.obtainMessage(6710886,msgObj);
						msg.sendToTarget();
					}else{
						Message msg =_handler.obtainMessage(17476,map==null?R.string.network_disconnect:map.get("msg"));
						msg.sendToTarget();
					}
				}
			}.start();
		}
		
	}
	private void initialHandler() {
		// The no-argument Handler binds to the looper of the creating thread, which is the main
		// thread because onCreate calls this.
		_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, including the load result, where no dialog is showing
				// and dissDialog does nothing.
				dissDialog();
				switch(msg.what){
					case 17476:
						// msg.obj may be a String, such as a hint with its suffix or a server
						// message, or an Integer string resource id; it is passed on unchanged.
						AWDialogManager.showDialog(KDRegActivity.this, msg.obj, null);
						break;
					case 107374185:
						@SuppressWarnings("unchecked")
						Map<String, Object> result =  (Map<String, Object>) msg.obj;
						refreshInfos(result);
						break;
					case 349525:
						ImageView imgV = (ImageView)msg.obj;
						// Reads protraitPath again, so after a successful rename the new file name
						// is what gets decoded. If decoding fails, the placeholder is shown.
						Bitmap bitmap = ImageManagerNetwork.getLocalBitmap(protraitPath,800,800);
						if(bitmap!=null)
							imgV.setImageBitmap(bitmap);
						else
							imgV.setImageResource(R.drawable.pic);
						break;
					case 6710886:
						AWDialogManager.showDialog(KDRegActivity.this,msg.obj, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Closing the success dialog ends the activity.
								finish();
							}});
						break;
				}
			}
		};
	}
	/**
	 * Fills the form from one saved record. Each missing value becomes "" and each present one is
	 * cast to String, or to Integer for ifvisit.
	 */
	private void refreshInfos(Map<String, Object> result) {
		// The loaded address stays until the user asks for a new fix.
		_locate=false;
		String mtname = (String) (result.get("mtname")==null?"":result.get("mtname"));
		mpoint_name.setText(mtname);
		String provinceV = (String) (result.get("province")==null?"":result.get("province"));
		province.setText(provinceV);
		String cityV = (String) (result.get("city")==null?"":result.get("city"));
		city.setText(cityV);
		String areaV = (String) (result.get("area")==null?"":result.get("area"));
		area.setText(areaV);
		String addressV = (String) (result.get("address")==null?"":result.get("address"));
		address.setText(addressV);
		String coordV = (String) (result.get("coord")==null?"":result.get("coord"));
		_coord.setText(coordV);
		String linker_nameV = (String) (result.get("linkman")==null?"":result.get("linkman"));
		linker_name.setText(linker_nameV);
		String linker_numV = (String) (result.get("linktel")==null?"":result.get("linktel"));
		linker_num.setText(linker_numV);
		String introV = (String) (result.get("intro")==null?"":result.get("intro"));
		store_about.setText(introV);
		String servetimeV = (String) (result.get("servetime")==null?"":result.get("servetime"));
		work_time.setText(servetimeV);
		// Capped at 1 and used as a child index of the radio group: 0 checks the first button, and
		// any value of 1 or more checks the second (3 becomes 1).
		int ifvisit = (Integer) (result.get("ifvisit")==null?0:result.get("ifvisit"));
		if(ifvisit>1){
			ifvisit=1;
		}
		is_visit.check(is_visit.getChildAt(ifvisit).getId());
		String pic1 = (String) (result.get("licensecopy")==null?"":result.get("licensecopy"));
		String pic11 = (String) (result.get("licensecopy2")==null?"":result.get("licensecopy2"));
		String pic2 = (String) (result.get("identity")==null?"":result.get("identity"));
		// Each photo view gets PHOTOS_HEAD1 plus its stored name, even when the name is empty,
		// with R.drawable.pic and 800x600 passed along.
		ImageManagerNetwork.from(this).displayImage(img1, AWEnvironments.PHOTOS_HEAD1+pic1,R.drawable.pic,800,600);
		ImageManagerNetwork.from(this).displayImage(img11, AWEnvironments.PHOTOS_HEAD1+pic11,R.drawable.pic,800,600);
		ImageManagerNetwork.from(this).displayImage(img2, AWEnvironments.PHOTOS_HEAD1+pic2,R.drawable.pic,800,600);
	}
	/**
	 * Item 0 starts the gallery pick, with request code 0, and item 1 starts the camera, with
	 * request code 1. onActivityResult tells the two apart by these codes.
	 */
	public void imageChooseItem(){
		CharSequence[] items={"本地图片","拍照"};
		AlertDialog imageDialog=new AlertDialog.Builder(this)
														.setTitle("上传图片")
														.setIcon(android.R.drawable.btn_star)
														.setItems(items,new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int item) {
																if(item==0){
																	startImagePick();
																	
																}else if(item==1){
																	startActionCamera();
																}
															}
														}).create();
		imageDialog.show();
	}
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Also stores the target path in protraitPath, which the upload reads once the camera
		// returns.
		Uri output = getCameraTempFile();
		// Without external storage there is no file for the photo, so the camera stays closed.
		if (output == null) {
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,output);
		startActivityForResult(intent, 1);
	}
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// Names are stamped to the second, so two photos taken within the same second get the
			// same file name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(new Date());
			String cropFileName = "camera_" + timeStamp + ".jpg";
			protraitPath = ImageUtils.FILE_SAVEPATH+cropFileName;
			cropUri = Uri.fromFile(new File(protraitPath));
			return cropUri;
		} else {
			Toast.makeText(getApplicationContext(), "文件夹不存在", Toast.LENGTH_SHORT).show();
		}
		// This is reached only when external storage is not mounted; the camera is then not
		// started.
		return null;
	
	}
	private void startImagePick() {
		// A chooser over any app that can return an openable image; request code 0 matches the
		// pick branch in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择"),0);
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves the slot's image and tag unchanged.
		if(resultCode !=RESULT_OK)
			return;
		switch (requestCode) {
			case 1:
				uploadNewPhoto();
				break;
			case 0:
				// For a gallery pick the path comes from the returned Uri; for the camera it was
				// set before launch.
				Uri thisUri = data.getData();
				protraitPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
				uploadNewPhoto();
				break;
		}
	}
	private void uploadNewPhoto(){
		if(type==0){
		uploadPhotoing(img1);
		}else if(type==2){
		uploadPhotoing(img11);
		}else{
		uploadPhotoing(img2);
		}
	}
	/**
	 * Decodes the image within 800x800 and saves it to protraitPath. It then renames the file in
	 * the same directory to the user id plus a fixed suffix for the slot, so user 42 gets "42_"
	 * plus that suffix. The file is uploaded, and the returned path becomes the view's tag before
	 * the redraw message is posted.
	 */
	private void uploadPhotoing(final ImageView img) {
		this.showDialog();
		new Thread(){
			public void run() {
				SharedPreferences prefs = getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
				int userid = prefs.getInt("UserID", 0);
				String userStr=String.valueOf( userid);
				Bitmap bitmap = ImageManagerNetwork.getLocalBitmap(protraitPath,800,800);
				if(bitmap == null){
					Message msg=_handler.obtainMessage(17476, R.string.uploa_file_failed);
					msg.sendToTarget();
				}else{
					File file = ImageUtils.saveBitmap(getBaseContext(),bitmap,protraitPath);
					boolean bool;
					String newPath;
					// Views are compared by reference to choose the file name suffix.
					if(img==img1){
					 newPath=file.getParent() + File.separator + userStr + "_yingyezhizhao"+ ".jpg";
					bool = file.renameTo(new File(newPath));
					}else if(img==img11){
						newPath=file.getParent() + File.separator + userStr + "_zuzhijigoudaima"+ ".jpg";
						bool = file.renameTo(new File(newPath));
					}else{
						newPath=file.getParent() + File.separator + userStr + "_shenfenzheng"+ ".jpg";
						bool = file.renameTo(new File(newPath));
					}
					// protraitPath follows the file only if the rename worked; otherwise the saved
					// file keeps its old name and is uploaded from there.
					if (bool) {
						protraitPath=newPath;
					}
					String path = AWLocalInterface.uploadFile(getBaseContext(), protraitPath);
					// Any result other than the literal "failuer" is taken as the uploaded path.
					if("failuer".equals(path)){
						Message msg=_handler.obtainMessage(17476, R.string.uploa_file_failed);
						msg.sendToTarget();
					}else{
						img.setTag(path);
						Message msg=_handler.obtainMessage(349525,img);
						msg.sendToTarget();
					}
				}
			};
		}.start();
	}
	
	private void showDialog(){
		if(_progressDialog==null){
			_progressDialog=new ProgressDialog(this);
			// Not cancelable, so the user waits until _handler receives a message from the running
			// task.
			_progressDialog.setCancelable(false);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(getString(R.string.uploading));
		}
		_progressDialog.show();
	}
	private void dissDialog(){
		if(_progressDialog!=null){
			_progressDialog.dismiss();
			_progressDialog=null;
		}
	}
	class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Takes longitude first and returns a map keyed "lat" and "lon".
				Map<String, Double> wgs=GPSUtil.gcj2wgs(location.getLongitude(), location.getLatitude());
				double lat=wgs.get("lat");
				double lon=wgs.get("lon");
				// Rounds half up to six decimals, for example 31.12345678 to 31.123457.
				lat=new   BigDecimal(lat).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				lon=new   BigDecimal(lon).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				_gpsPoint=new LatLng(lat,lon);
				// The rounded point is converted from the GPS type to the map SDK's own
				// coordinates for the geocode request, while _gpsPoint keeps the rounded value for
				// the coord field.
				CoordinateConverter converter = new CoordinateConverter();  
				converter.from(CoordinateConverter.CoordType.GPS);  
				converter.coord(_gpsPoint);  
				LatLng gps = converter.convert(); 
				ReverseGeoCodeOption op=new ReverseGeoCodeOption();
				op.location(gps);
				// The answer arrives later in onGetReverseGeoCodeResult, where _locate decides
				// whether it is used.
				_geoCoder.reverseGeoCode(op);
			} 
		}
	}
}
