/*
 * A form for a maintenance record, with seven text fields, a date button and two image slots. The
 * date button opens a DatePickerDialog that starts from dateAndTime and writes the picked date
 * back as text. Each image slot sets type to 0 or 1 and then offers the gallery (request 0) or the
 * camera (request 1). onActivityResult resolves protraitPath, and uploadNewPhoto loads that file
 * into the slot that type selects. Submitting copies the field texts into dataMap.
 */
package com.pellabex.phonerepair.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.models.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RepairAddActivity extends BaseActivity {
	private EditText maintain_project;// 项目名称
	private EditText maintain_num;// 保养次数
	private EditText question_describe;// 问题描述
	private EditText maintain_conclusion;// 保养结论
	private Button maintain_time;// 保养日期
	private EditText serve_price;// 维修费用
	private EditText guarantee_period;// 质保期（天）
	private ImageView img1;
	private ImageView img2;

	private Button submit;

	/**
	 * Keyed by field name; a second submit overwrites the values from the first.
	 */
	Map<String, String> dataMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_add);

		initFrameView();

	}

	private void initFrameView() {
		maintain_project = (EditText) findViewById(R.id.maintain_project);
		maintain_num = (EditText) findViewById(R.id.maintain_num);
		question_describe = (EditText) findViewById(R.id.question_describe);
		maintain_conclusion = (EditText) findViewById(R.id.maintain_conclusion);
		maintain_time = (Button) findViewById(R.id.maintain_time);
		serve_price = (EditText) findViewById(R.id.serve_price);
		guarantee_period = (EditText) findViewById(R.id.guarantee_period);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);

		submit = (Button) findViewById(R.id.submit);

		// One factory serves four views; each listener switches on the id captured here, not on
		// the clicked view's id.
		submit.setOnClickListener(getSubmitOnClickListener(submit.getId()));
		maintain_time.setOnClickListener(getSubmitOnClickListener(maintain_time
				.getId()));
		img1.setOnClickListener(getSubmitOnClickListener(img1.getId()));
		img2.setOnClickListener(getSubmitOnClickListener(img2.getId()));

		// 初始化当前时间
		maintain_time.setText(dateFormat.format(dateAndTime.getTime()));
	}

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	private View.OnClickListener getSubmitOnClickListener(final int btnId) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (btnId) {
				case R.id.submit:
					submitData();
					break;
				case R.id.img1:
					// type records which slot gets the image; it must be set now because the
					// result only arrives later, in uploadNewPhoto.
					type = 0;
					imageChooseItem();
					break;
				case R.id.img2:
					type = 1;
					imageChooseItem();
					break;
				case R.id.maintain_time:
					new DatePickerDialog(RepairAddActivity.this,
							dateListener(maintain_time),
							dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					break;
				}
			}
		};
	}

	private DatePickerDialog.OnDateSetListener dateListener(final Button b) {
		return new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear counts from 0, so the third month gives 2 + 1 = 3 and the text reads
				// year-3-5 for its fifth day, with no padding, while the initial text from
				// dateFormat pads to two digits.
				b.setText(new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1)).append("-").append(
								dayOfMonth));
			}

		};
	}

	private void submitData() {
		// Texts are stored as typed, untrimmed, and an empty field becomes an empty string.
		dataMap.put("maintain_num", maintain_num.getText().toString());
		dataMap.put("question_describe", question_describe.getText().toString());
		dataMap.put("maintain_conclusion", maintain_conclusion.getText()
				.toString());
		dataMap.put("maintain_time", maintain_time.getText().toString());
		dataMap.put("serve_price", serve_price.getText().toString());
		dataMap.put("guarantee_period", guarantee_period.getText().toString());
		dataMap.put("maintain_project", maintain_project.getText().toString());

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// -----------------------------------图片上传------------------------------------

	int type;
	/**
	 * Set by getCameraTempFile; protraitPath is also set from a gallery result, and uploadNewPhoto
	 * reads it.
	 */
	private File protraitFile;
	private String protraitPath;
	private Uri cropUri;

	public void imageChooseItem() {
		final CharSequence[] items = { "本地图片", "拍照" };
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("\ufffd\u03f4\ufffd\u037c\u01ac")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 0 and 1 match the order of items above: the first entry opens the
						// picker, the second the camera.
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = getCameraTempFile();
		// Without external storage there is no file for the photo, so the camera stays closed.
		if (output == null) {
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Request code 1 matches case 1 in onActivityResult; the camera writes to the file at
		// protraitPath, so that branch reads no data from the result intent.
		startActivityForResult(intent, 1);
	}

	private Uri getCameraTempFile() {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(ImageUtils.FILE_SAVEPATH);
			if (!file.exists()) {
				// The save directory is created on demand before the file name is built.
				file.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// The name uses the time to the second, "camera_" followed by 14 digits and ".jpg", so
			// two photos in the same second share a name.
			String cropFileName = "camera_" + timeStamp + ".jpg";
			protraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			uri = cropUri;
		} else // 若无SD卡，则提示无法使用
		{
			Toast.makeText(getApplicationContext(), "文件夹不存在",
					Toast.LENGTH_SHORT).show();
		}
		return uri;
	}

	private void startImagePick() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// Request code 0 matches the gallery branch in onActivityResult.
		startActivityForResult(Intent.createChooser(i, "选择"), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled pick or photo leaves the slots unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				Uri thisUri = data.getData();
				// The non-standard lookup is tried first; an empty result falls back to
				// getAbsoluteImagePath.
				String thePath = ImageUtils
						.getAbsolutePathFromNoStandardUri(thisUri);

				// 如果是标准Uri
				if (ImageUtils.isEmpty(thePath)) {
					this.protraitPath = ImageUtils.getAbsoluteImagePath(this,
							thisUri);
				} else {
					this.protraitPath = thePath;
				}
				uploadNewPhoto();
				break;
			case 1:
				uploadNewPhoto();
				break;
			}
			break;
		}
	}

	private void uploadNewPhoto() {
		// type 0 fills img1 and any other value fills img2; 800 and 800 are passed to
		// getLocalBitmap for each slot.
		if (type == 0) {
			img1.setImageBitmap(ImageManagerNetwork
								.getLocalBitmap(protraitPath, 800, 800));
		} else {
			img2.setImageBitmap(ImageManagerNetwork
								.getLocalBitmap(protraitPath, 800, 800));
 
		}
	}

}
