/*
 * Settings screen for the remote: the user assigns a text to each of thirteen keys (a to d, eight
 * directions and center), picks a control mode and a single or continuous send mode, and can save
 * or load key sets as .txt files. Key texts and both modes live in SharePreferenceHelper. makeJson
 * turns the thirteen fields into JSON, and oldJson keeps a snapshot so confirming only asks to
 * save a file when something changed. A sliding file panel, filled by FileListAdapter, calls back
 * doOpenFile and doDeleteFile. btnListEdit and btnListConfirm then load, rename or close using the
 * shared fields fileName, oldName, editText and isEditFile.
 */
package com.example.alsrobot.handle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.alsrobot.R;
import com.example.alsrobot.handle.view.CustomDialog;
import com.example.alsrobot.handle.view.MyEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileListAdapter.OnMoreClickListener, so the adapter reports row taps and delete
 * requests to this activity.
 */
public class SettingActivity extends ALSRobotBaseActivity implements FileListAdapter.OnMoreClickListener{

    private Context mContext;

	private ListView fileList;
	private Button btnList;
	private RelativeLayout fileLayout;
	private Button btnListEdit, btnListConfirm;
	private ImageButton ib_handle, ib_gravity, ib_voice;
	private TextView tvSingle, tvLianxu;
	private SharePreferenceHelper mHelper;
	private FileListAdapter mAdapter;
	/**
	 * Name of the file picked in the list, without folder or ".txt". Cleared to "" each time the
	 * panel opens, so confirming with no pick loads nothing.
	 */
	private String fileName;
	/**
	 * Name the selected row had when editing began; it is the file that gets renamed.
	 */
	private String oldName;
	
	private boolean isSingleSend = true;
	
	/**
	 * The selected row's text field, handed over by the adapter in doOpenFile; null means no row
	 * is selected.
	 */
	private EditText editText;
	private boolean isEditFile = false; // 此处的作用是判断  点击文件列表中文件的名称 是对应的操作里面的什么操作 
	
	private Drawable drawableSelected, drawableUnselected;

	private ImageView mBack;
	private Button mAbout, mConfirm;
	private MyEditText etA, etB, etC, etD, etUp, etDown, etLeft, etRight, etLeftUp, etLeftDown, etRightUp, etRightDown, etCenter;

	/**
	 * oldJson is the key set as last loaded (from preferences at start, or from a file) and
	 * newJson the set built on confirm. Both come from makeJson, so equal strings mean no field
	 * changed.
	 */
	private String oldJson, newJson;

	/**
	 * The three mode values are stored under the preference key "handle_mode"; initView and the
	 * three image buttons compare against them.
	 */
	public static String HANDLE_MODE = "HANDLE_MODE";
	public static String GRAVITY_MODE = "GRAVITY_MODE";
	private static String VOICE_MODE = "VOICE_MODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Keeps the keyboard hidden when the screen opens, even though the screen is made of text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = SettingActivity.this;
		mHelper = SharePreferenceHelper.getInstance(mContext);
        // musicManager and application come from the base activity; the click and back handlers
        // check musicManager for null before playing a sound.
        musicManager = application.getMusicManager();
		initView();
	}

	/**
	 * Must run after setContentView, since it looks up every view and then fills them from
	 * preferences.
	 */
	private void initView() {
        tvSingle = (TextView) findViewById(R.id.tv_single);
        tvLianxu = (TextView) findViewById(R.id.tv_lianxu);
        fileList = (ListView) findViewById(R.id.file_list);
        fileLayout = (RelativeLayout) findViewById(R.id.file_layout);
        btnListConfirm = (Button) findViewById(R.id.btn_save);
        btnListEdit = (Button) findViewById(R.id.btn_edit);
        btnList = (Button) findViewById(R.id.btn_list);

		mBack = (ImageView) findViewById(R.id.iv_back);
		mAbout = (Button) findViewById(R.id.btn_about);
		mConfirm = (Button) findViewById(R.id.btn_confirm);

        etA = (MyEditText) findViewById(R.id.et_a);
        etB = (MyEditText) findViewById(R.id.et_b);
        etC = (MyEditText) findViewById(R.id.et_c);
        etD = (MyEditText) findViewById(R.id.et_d);
		etUp = (MyEditText) findViewById(R.id.et_up);
		etDown = (MyEditText) findViewById(R.id.et_down);
		etLeft = (MyEditText) findViewById(R.id.et_left);
		etRight = (MyEditText) findViewById(R.id.et_right);
		etLeftUp = (MyEditText) findViewById(R.id.et_left_up);
		etLeftDown = (MyEditText) findViewById(R.id.et_left_down);
		etRightUp = (MyEditText) findViewById(R.id.et_right_up);
		etRightDown = (MyEditText) findViewById(R.id.et_right_down);
		etCenter = (MyEditText) findViewById(R.id.et_center);
		ib_handle = (ImageButton) findViewById(R.id.ib_handle);
		ib_gravity = (ImageButton) findViewById(R.id.ib_gravity);
		ib_voice = (ImageButton) findViewById(R.id.ib_voice);

		etUp.setOnEditorActionListener(editorActionListener);
		etDown.setOnEditorActionListener(editorActionListener);
		etLeft.setOnEditorActionListener(editorActionListener);
		etRight.setOnEditorActionListener(editorActionListener);
		etLeftUp.setOnEditorActionListener(editorActionListener);
		etRightUp.setOnEditorActionListener(editorActionListener);
		etLeftDown.setOnEditorActionListener(editorActionListener);
		etRightDown.setOnEditorActionListener(editorActionListener);
		etCenter.setOnEditorActionListener(editorActionListener);

        etA.setOnEditorActionListener(editorActionListener);
        etB.setOnEditorActionListener(editorActionListener);
        etC.setOnEditorActionListener(editorActionListener);
        etD.setOnEditorActionListener(editorActionListener);

		ib_handle.setOnClickListener(click);
		ib_gravity.setOnClickListener(click);
		ib_voice.setOnClickListener(click);

        // Each field shows the preference stored under its own key, and the default is the key
        // name itself, so a fresh install shows "up" in the up field.
        etA.setText(mHelper.getStringValue("a", "a"));
        etB.setText(mHelper.getStringValue("b", "b"));
        etC.setText(mHelper.getStringValue("c", "c"));
        etD.setText(mHelper.getStringValue("d", "d"));
		etUp.setText(mHelper.getStringValue("up", "up"));
		etDown.setText(mHelper.getStringValue("down", "down"));
		etLeft.setText(mHelper.getStringValue("left", "left"));
		etRight.setText(mHelper.getStringValue("right", "right"));
		etLeftUp.setText(mHelper.getStringValue("leftUp", "leftUp"));
		etLeftDown.setText(mHelper.getStringValue("leftDown", "leftDown"));
		etRightUp.setText(mHelper.getStringValue("rightUp", "rightUp"));
		etRightDown.setText(mHelper.getStringValue("rightDown", "rightDown"));
		etCenter.setText(mHelper.getStringValue("center", "center"));


        // setCompoundDrawables draws using the drawable's own bounds, so bounds are set once here.
        // Without them the icons would have zero size. drawableSelected marks the chosen option and
        // drawableUnselected the other one.
        drawableSelected = getResources().getDrawable(R.drawable.select);
        drawableSelected.setBounds(0, 0, drawableSelected.getMinimumWidth(), drawableSelected.getMinimumHeight());

        drawableUnselected = getResources().getDrawable(R.drawable.un_select);
        drawableUnselected.setBounds(0, 0, drawableUnselected.getMinimumWidth(), drawableUnselected.getMinimumHeight());

		mConfirm.setOnClickListener(click);
		mAbout.setOnClickListener(click);
		mBack.setOnClickListener(click);
        btnListEdit.setOnClickListener(click);
        btnListConfirm.setOnClickListener(click);
        btnList.setOnClickListener(click);
        tvLianxu.setOnClickListener(click);
        tvSingle.setOnClickListener(click);


		// Snapshot of the values just loaded. Confirm compares against it to decide between a save
		// dialog and closing at once.
		oldJson = makeJson();

		// With nothing stored the mode reads as HANDLE_MODE. Only the stored mode's button is
		// marked here; the other two keep their look from the layout.
		String mode = mHelper.getStringValue("handle_mode", HANDLE_MODE);
		if(HANDLE_MODE.equals(mode)){
			ib_handle.setBackgroundResource(R.drawable.handle_checked);
		} else if(GRAVITY_MODE.equals(mode)){
			ib_gravity.setBackgroundResource(R.drawable.handle_checked);
		} else if(VOICE_MODE.equals(mode)){
			ib_voice.setBackgroundResource(R.drawable.handle_checked);
		}

	}

	/**
	 * One listener for every button on the screen, told apart by comparing the clicked view with
	 * each field. Every click first plays the button sound.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (musicManager != null)
				musicManager.playAn();
			// Confirm always writes all thirteen fields to preferences first. Then it either opens
			// the file name dialog, when the set differs from oldJson, or closes the screen.
			if (v == mConfirm) {

				mHelper.setStringValue("a", etA.getText().toString().trim());
				mHelper.setStringValue("b", etB.getText().toString().trim());
				mHelper.setStringValue("c", etC.getText().toString().trim());
				mHelper.setStringValue("d", etD.getText().toString().trim());
                mHelper.setStringValue("up", etUp.getText().toString().trim());
				mHelper.setStringValue("down", etDown.getText().toString().trim());
				mHelper.setStringValue("left", etLeft.getText().toString().trim());
				mHelper.setStringValue("right", etRight.getText().toString().trim());
				mHelper.setStringValue("leftUp", etLeftUp.getText().toString().trim());
				mHelper.setStringValue("leftDown", etLeftDown.getText().toString().trim());
				mHelper.setStringValue("rightUp", etRightUp.getText().toString().trim());
				mHelper.setStringValue("rightDown", etRightDown.getText().toString().trim());
				mHelper.setStringValue("center", etCenter.getText().toString().trim());

				newJson = makeJson();

				if(!oldJson.equals(newJson)){
					saveFile(newJson);
				} else {
					finish();
				}

			} else if (v == mAbout) {
				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
			} else if(v == mBack) {
				finish();
			} else if(v == btnList){
				btnList.setVisibility(View.GONE);
				mConfirm.setVisibility(View.GONE);
				
				fileName = "";
				
				mAdapter = new FileListAdapter(mContext, getFileList());
				mAdapter.setMoreClickListen(SettingActivity.this);
                fileList.setAdapter(mAdapter);
				
				fileLayout.setVisibility(View.VISIBLE);
				// 进入动画
				Animation gonAnimation = new TranslateAnimation(0f, 0f, -900f,  0f);
				gonAnimation.setRepeatCount(0);
				gonAnimation.setDuration(300);
				fileLayout.startAnimation(gonAnimation);

			} else if(v == btnListConfirm){
				
				// isEditFile is true only after btnListEdit, so confirm renames. Otherwise it
				// loads the file last tapped through doOpenFile, if any.
				if (isEditFile && editText != null && oldName.length() > 0) {
					// Rename: the content is read under the old name and written under the name
					// now typed in the row, unless a file already has that name.
					String oldContent = readTxtFile(oldName);
					saveEditFile(oldContent, editText.getText().toString(), oldName);
				} else if (!isEditFile && fileName != null && fileName.length() > 0) {
					openText();
				}				

				mConfirm.setVisibility(View.VISIBLE);
				btnList.setVisibility(View.VISIBLE);
				fileLayout.setVisibility(View.GONE);

				// 推出动画
				Animation gonAnimation = new TranslateAnimation(0f, 0f, 0f, -900f);
				gonAnimation.setRepeatCount(0);
				gonAnimation.setDuration(300);
				fileLayout.startAnimation(gonAnimation);

				// Resets the selection state so the next opening of the panel starts with no row
				// picked and not in rename mode.
				oldName = "";
				isEditFile = false;
				editText = null;

			} else if(v == btnListEdit){
				
				// Edit needs a row picked first. With none, it just closes the panel the same way
				// confirm does, without touching any file.
				if (editText != null) {
					editText.setOnEditorActionListener(editorActionListener);

					isEditFile = true;
					// The name is read before the user can change it, so the rename knows which
					// file to move.
					oldName = editText.getText().toString();

					// Turns the row into a plain editable text field.
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Shows the keyboard and puts focus and the cursor at the end of the row's
					// name, ready to type.
					imm.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
					imm.toggleSoftInputFromWindow(editText.getWindowToken(), 0,
							InputMethodManager.SHOW_FORCED);

					editText.requestFocus();
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.setSelection(editText.getText().length());
				} else {
					btnList.setVisibility(View.VISIBLE);
					mConfirm.setVisibility(View.VISIBLE);
					fileLayout.setVisibility(View.GONE);

					// 推出动画
					Animation gonAnimation = new TranslateAnimation(0f, 0f, 0f, -900f);
					gonAnimation.setRepeatCount(0);
					gonAnimation.setDuration(300);
					fileLayout.startAnimation(gonAnimation);

					oldName = "";
					isEditFile = false;
					editText = null;
				}
			} else if(v == tvSingle){
                // The send mode choice takes effect at once in preferences; onResume reads the
                // same "isSingleSend" value to restore the icons.
                tvSingle.setCompoundDrawables(drawableSelected, null, null, null);
                tvLianxu.setCompoundDrawables(drawableUnselected, null, null, null);
                mHelper.setBooleanValue("isSingleSend", true);
            } else if(v == tvLianxu){
                tvLianxu.setCompoundDrawables(drawableSelected, null, null, null);
                tvSingle.setCompoundDrawables(drawableUnselected, null, null, null);
                mHelper.setBooleanValue("isSingleSend", false);
            } else if(v == ib_handle){
				// Exactly one of the three mode buttons is marked checked, and the matching mode
				// is stored right away, without waiting for confirm.
				ib_handle.setBackgroundResource(R.drawable.handle_checked);
				ib_gravity.setBackgroundResource(R.drawable.handle_uncheck);
				ib_voice.setBackgroundResource(R.drawable.handle_uncheck);

				mHelper.setStringValue("handle_mode", HANDLE_MODE);

			} else if(v == ib_gravity){
				ib_handle.setBackgroundResource(R.drawable.handle_uncheck);
				ib_gravity.setBackgroundResource(R.drawable.handle_checked);
				ib_voice.setBackgroundResource(R.drawable.handle_uncheck);

				mHelper.setStringValue("handle_mode", GRAVITY_MODE);
			} else if(v == ib_voice){
				ib_handle.setBackgroundResource(R.drawable.handle_uncheck);
				ib_gravity.setBackgroundResource(R.drawable.handle_uncheck);
				ib_voice.setBackgroundResource(R.drawable.handle_checked);

				mHelper.setStringValue("handle_mode", VOICE_MODE);
			}
		}
	};

	/**
	 * Shared by the thirteen key fields and the row being renamed.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;

			// A null event comes from a keyboard action button rather than a key press. The
			// keyboard is then hidden and false is returned, so the field's default action also
			// runs.
			if (event == null) {
				SettingActivity.this.hideSoftInput();
			} else if (actionId == EditorInfo.IME_ACTION_DONE) {
				// For a Done action sent with a key event, only Enter counts as handled; any other
				// key passes through.
				result = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			} else {
				// Any other action is consumed only for Enter on a real view, so Enter never adds
				// a new line to a key field.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && v != null) {
					result = true;
				}
			}
			return result;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back plays the sound and closes the screen without saving. The method returns false for
		// every key, so it never reports a key as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (musicManager != null)
				musicManager.playAn();
			finish();
		}
		return false;
	}

	/**
	 * Asks for a file name and writes json to that name plus ".txt" under ALSRobotCommon. Only the
	 * OK button closes the screen, once the file is written. Cancel leaves it open with preferences
	 * already saved.
	 */
	private void saveFile(final String json) {

		// Field inside the dialog where the user types the file name; ".txt" is added when the
		// path is built.
		final EditText inputName = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("File Name").setIcon(
				R.drawable.dancing_edit).setView(inputName).setNegativeButton("Cancel",
				null);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String filePath = null;
						// The folder is ALSRobotCommon on external storage when it is mounted,
						// otherwise under the download cache directory. readTxtFile, getFileList,
						// showAlertDialog and saveEditFile pick the folder in the same way.
						boolean hasSDCard = Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED);
						if (hasSDCard) { // 判断sd卡是否存在
							filePath = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/"+inputName.getText().toString()+".txt";
						} else {
							filePath = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/"+inputName.getText().toString()+".txt";
						}

						File file = new File(filePath);
						// An existing file is left as it is: its toast asks for another name and
						// the screen stays open.
						boolean isExist = file.exists();
						try {
							if (!isExist) {
								// Creates ALSRobotCommon first, so saving works even before the
								// file panel has ever been opened.
								File dir = new File(file.getParent());
								dir.mkdirs();
								file.createNewFile();
								showToast("\u4fdd\u5b58\u6210\u529f!");
							} else {
								showToast("\u6587\u4ef6\u540d\u5df2\u5b58\u5728");
								return;
							}

							FileOutputStream outStream = new FileOutputStream(file);
							// Writes the JSON text with the platform's default charset.
							outStream.write(json.getBytes());
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							showToast("\u4fdd\u5b58\u5931\u8d25");
							return;
						}

                        // Runs only after a successful write; a failed one is told and leaves the
                        // screen open.
                        finish();
					}
				});
		builder.show();

	}

	/** 读取指定文件 */
	public  String readTxtFile(String fileName){ 
		String filePath = null;
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) { // 判断sd卡是否存在
            filePath = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/" + fileName + ".txt";
        } else {
            filePath = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/" + fileName + ".txt";
        }
        String fileContent = "";
        File file = new File(filePath);
        if (file.isDirectory()){
            Log.d("TestFile", "The File doesn't not exist.");
        } else{
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null)
                {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while (( line = buffreader.readLine()) != null)
                         fileContent += line +"\n";
                    instream.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
             } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return fileContent;
    }

    /**
     * Lists the file names in ALSRobotCommon, creating the folder first if needed. A missing or
     * unreadable folder gives an empty list instead of a null array.
     */
    private List getFileList(){

        String path = null;
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) { // 判断sd卡是否存在
            path = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/";
        } else {
            path = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/";
        }

        File file = new File(path);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File array[] = file.listFiles();
        List<String> fileName = new ArrayList<String>();
        if(array != null){
            for(int i=0;i<array.length;i++){
                // Each entry is cut down to its bare name by getFileName, so the list shows "keys"
                // for keys.txt and the same names can be passed back to readTxtFile.
                fileName.add(getFileName(array[i].toString()));
            }
        }
        return fileName;
    }

    /**
     * Returns the text between the last "/" and the last "." in the path. For
     * "/sdcard/ALSRobotCommon/keys.txt" that is "keys", and "a.b.txt" gives "a.b". A path with no
     * "/" or no "." gives null.
     */
    public static String getFileName(String pathandname){
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if(start!=-1 && end!=-1){
            return pathandname.substring(start+1,end);
        }else{
            return null;
        }
    }

	/**
	 * Builds one JSON object from the trimmed text of all thirteen fields. Every value is a
	 * string, so the catch only guards the checked exception that put declares.
	 */
	private String makeJson(){

		JSONObject object = new JSONObject();
		try {
			object.put("up", etUp.getText().toString().trim());

			object.put("rightUp", etRightUp.getText().toString().trim());
			object.put("leftUp", etLeftUp.getText().toString().trim());

			object.put("right", etRight.getText().toString().trim());
			object.put("center", etCenter.getText().toString().trim());
			object.put("left", etLeft.getText().toString().trim());

			object.put("rightDown", etRightDown.getText().toString().trim());
			object.put("down", etDown.getText().toString().trim());
			object.put("leftDown", etLeftDown.getText().toString().trim());

			object.put("a", etA.getText().toString().trim());
			object.put("b", etB.getText().toString().trim());
			object.put("c", etC.getText().toString().trim());
			object.put("d", etD.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void doOpenFile(String fileName, int position, EditText editText) {
		isEditFile = false;
		this.fileName = fileName;
		this.editText = editText;
		mAdapter.setSelectedItem(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void doDeleteFile(String fileName, int position) {
		// The position is not used; deletion goes by name after the user confirms.
		showAlertDialog(fileName);
	}


	/**
	 * Confirmation dialog built with the app's CustomDialog. On OK it deletes fileName + ".txt"
	 * from the storage folder, or shows a toast if that path is missing or not a regular file.
	 */
	private void showAlertDialog(final String fileName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f");
        builder.setTitle("\u786e\u8ba4\u5220\u9664");
        builder.setPositiveButton("\u786e\u5b9a",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        String path;
                        boolean hasSDCard = Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED);
                        if (hasSDCard) { // 判断sd卡是否存在
                            path = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/" + fileName + ".txt";
                        } else {
                            path = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/" + fileName + ".txt";
                        }
                        File file = new File(path);
                        // 判断文件是否存在
                        if (file.exists()) {
                            if (file.isFile()) {
                                file.delete();
                            } else {
                                showToast("\u6587\u4ef6\u4e0d\u5b58\u5728");
                            }
                        } else {
                            showToast("\u6587\u4ef6\u4e0d\u5b58\u5728");
                        }

                        // Rebuilds the adapter from a fresh listing in either case, so a deleted
                        // file disappears and the row highlight is cleared.
                        mAdapter = new FileListAdapter(mContext, getFileList());
                        mAdapter.setMoreClickListen(SettingActivity.this);
                        mAdapter.notifyDataSetChanged();
                        fileList.invalidate();
                        fileList.setAdapter(mAdapter);

                    }
                });


        builder.setNegativeButton("\u53d6\u6d88",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

	/**
	 * json解析读取数据
	 */
	private void openText() {
		try {
			// Parses the file picked in the list. An empty or unreadable file makes readTxtFile
			// return "", which JSONObject rejects, so the error toast is shown.
			JSONObject keys = new JSONObject(readTxtFile(fileName));
			// getString throws if a key is missing. Fields set before that key keep their new
			// text, while oldJson stays as it was.
			etUp.setText(keys.getString("up"));
			etRightUp.setText(keys.getString("rightUp"));
			etLeftUp.setText(keys.getString("leftUp"));
			etRight.setText(keys.getString("right"));
			etCenter.setText(keys.getString("center"));
			etLeft.setText(keys.getString("left"));
			etRightDown.setText(keys.getString("rightDown"));
			etDown.setText(keys.getString("down"));
			etLeftDown.setText(keys.getString("leftDown"));
			etA.setText(keys.getString("a"));
			etB.setText(keys.getString("b"));
			etC.setText(keys.getString("c"));
			etD.setText(keys.getString("d"));

			// The loaded values become the new baseline, so confirming right after a load saves
			// them to preferences and closes without asking for a file name.
			oldJson = makeJson();

		} catch (JSONException e) {
			e.printStackTrace();
			showToast("\u8bfb\u53d6\u5931\u8d25");
		}
	}

	/** 保存编辑过的文件 */
	private void saveEditFile(String oldContent, String newName,
			String oldName) {
		String filePath = null;
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (hasSDCard) { // 判断sd卡是否存在
			filePath = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/"+newName+".txt";
		} else {
			filePath = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/"+newName+".txt";
		}

		File file = new File(filePath);
		// If the new name already exists, which includes keeping the same name, a toast is shown
		// and neither file is touched.
		boolean isExist = file.exists();
		try {
			if (!isExist) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();	
				showToast("\u4fdd\u5b58\u6210\u529f!");

				String path;
				// The old file is looked up in the same folder that was chosen for the new one.
				if (hasSDCard) { // 判断sd卡是否存在
					path = Environment.getExternalStorageDirectory().getPath() + "/ALSRobotCommon/"+oldName+".txt";
				} else {
					path = Environment.getDownloadCacheDirectory().getPath() + "/ALSRobotCommon/"+oldName+".txt";
				}

				File file1 = new File(path);
				// 判断文件是否存在
				if (file1.exists()) {
					// 检查此文件是否为文件
					if (file1.isFile()) {
						file1.delete();
					}
				}

			} else {
				showToast("\u6587\u4ef6\u540d\u5df2\u5b58\u5728");	
				return;
			}

			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(oldContent.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("\u4fdd\u5b58\u5931\u8d25");
		}

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the front and reapplies the stored send mode, which
        // defaults to single, to the two option icons.
        isSingleSend = mHelper.getBooleanValue("isSingleSend", true);
        if(isSingleSend){
            tvSingle.setCompoundDrawables(drawableSelected, null, null, null);
            tvLianxu.setCompoundDrawables(drawableUnselected, null, null, null);
        }else{
            tvSingle.setCompoundDrawables(drawableUnselected, null, null, null);
            tvLianxu.setCompoundDrawables(drawableSelected, null, null, null);
        }
    }
}
