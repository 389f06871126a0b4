/*
 * Screen for writing a new board post: the user picks a category in a spinner, types text and can
 * attach up to four pictures taken with the camera or picked from the gallery. Each picture is
 * uploaded as soon as it comes back through onActivityResult, and its server path is stored in
 * attachs with its slot number. The register button then sends the text, category code, language
 * and the attachs JSON in one POST to board/write. Gallery pictures are resolved to a file path,
 * shrunk to fit 1024x1024 and saved under external storage before upload. Which slot gets a
 * picture depends on which thumbnail still shows the placeholder, so the thumbnails and the static
 * category indices act as shared state.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Category;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;
import com.evsatia.mekong.util.ScalingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the camera, gallery and register views; onClick dispatches
 * on the view id.
 */
public class BoardWriteFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    /**
     * Bundle key for the category code given to newInstance and compared with each Category code
     * in onCreateView.
     */
    private static final String ARG_CATEGORY = "category";

    private MyToast myToast = null;
    private ApplicationInformation appInfo;
    private DatabaseHandler mdb;
    private Map<Integer, Category> categorys;
    /**
     * Set by takePicture to the camera target, then read by loadPicture and onActivityResult; a
     * gallery result first replaces it with the returned content Uri and then with the Uri of the
     * resized file.
     */
    private Uri mImageCaptureUri;
    private static String imagePath;
    /**
     * Decides in onClick whether attachs is serialised or an empty JSON array is sent.
     */
    private Boolean imageUpChk = false;
    /**
     * File name under the external storage root that the camera writes to, so every capture
     * overwrites the same file.
     */
    static String SAMPLEIMG = "photo.png";

    /**
     * Element that Gson serialises into the attach array; the field names become the JSON keys
     * type, url and displayOrder.
     */
    public static class Attach {
        String type;
        String url;
        int displayOrder;
    }

    ImageView btnCamera;
    ImageView btnGallery;
    /**
     * Filled only by uploadImg when the server answers with code 000.
     */
    List<Attach> attachs;
    List<String> categoryList;
    ImageView thumbImg1;
    ImageView thumbImg2;
    ImageView thumbImg3;
    ImageView thumbImg4;

    EditText boardContent;
    TextView boardWriteButton;

    Spinner cateSpinner;

    /**
     * Both are static, so they keep their values across instances; cateOrder is the starting
     * spinner position and cateSelectedOrder is the key used in onClick to look up the chosen
     * category.
     */
    private static int cateOrder = 0;
    private static int cateSelectedOrder = 0;

    /**
     * 자유게시판 새글 등록 fragment 동적으로 생성하기 위해사용
     */
    public static BoardWriteFragment newInstance(String category) {
        // The category code travels in the arguments Bundle, so onCreateView can read it back with
        // getArguments.
        BoardWriteFragment board = new BoardWriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, category);
        board.setArguments(bundle);
        return board;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The database is opened here, before onCreateView, because onCreateView needs appInfo for
        // the language.
        mdb = new DatabaseHandler(activity);
        appInfo = mdb.getApplication();

        // The Khmer typeface is set up once and reused when the register button's typeface is set.
        if (CommonConstant.MY_KHMER_TYPE == null) {
            FormatUtil.setKmerText(activity);
        }

        myToast = new MyToast(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_board_write, container, false);
        // A new list each time the view is built, so attachments from an earlier view are dropped.
        attachs = new ArrayList<Attach>();

        // 액션 버튼 명칭 변경
        HeaderManager Header = new HeaderManager(view, getActivity());
        Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.board_write_title_txt), "0",
                "call_us");
        boardContent = (EditText) view.findViewById(R.id.board_write_content);
        cateSpinner = (Spinner) view.findViewById(R.id.board_category_spinner);

        boardContent.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_input_contents));
        btnCamera = (ImageView) view.findViewById(R.id.board_btn_camera);
        btnGallery = (ImageView) view.findViewById(R.id.board_btn_gallery);
        boardWriteButton = (TextView) view.findViewById(R.id.board_write_register);
        boardWriteButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
        thumbImg1 = (ImageView) view.findViewById(R.id.board_image_upload);
        thumbImg2 = (ImageView) view.findViewById(R.id.board_image_upload2);
        thumbImg3 = (ImageView) view.findViewById(R.id.board_image_upload3);
        thumbImg4 = (ImageView) view.findViewById(R.id.board_image_upload4);

        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        boardWriteButton.setOnClickListener(this);
        boardWriteButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_write_register));

        /* 새글 등록 스피너 카테고리 값 생성 */
        categorys = Category.getCategorys(getActivity(), "BOARD", appInfo.getLanguage());

        // If neither the language-specific nor the default categories exist, the view is returned
        // without a spinner adapter; onClick then only shows the same toast for the register
        // button.
        if (categorys == null || categorys.size() == 0) {
            categorys = Category.getCategorysDefault(getActivity(), "BOARD");

            if (categorys == null || categorys.size() == 0) {
                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_board_item));
                return view;
            }
        }

        categoryList = new ArrayList<String>();

        // Spinner positions and map keys are assumed to match, 0 to size-1. For example, if the
        // argument equals the code stored under key 2, the spinner starts at position 2. If
        // nothing matches, cateOrder keeps its previous static value, and if several match, the
        // last one wins.
        for (int i = 0; i < categorys.size(); i++) {
            if (categorys.get(i).getCode().equals(getArguments().getString(ARG_CATEGORY))) {
                cateOrder = i;
            }

            String cateTitle = categorys.get(i).getTitle();
            categoryList.add(cateTitle);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cateSpinner.setAdapter(adapter);
        cateSpinner.setSelection(cateOrder);

        // Tracks the user's choice by position; onClick uses it as a map key.
        cateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                cateSelectedOrder = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        return view;
    }

    @Override
    public void onClick(View v) {

        // Re-read on every click, so the lang value sent reflects what the database holds at that
        // moment.
        ApplicationInformation appInfo = mdb.getApplication();

        switch (v.getId()) {

        // 이미지첨부
        case R.id.board_btn_camera:
            takePicture();
            break;

        case R.id.board_btn_gallery:
            getPhotoGallery();
            break;

        case R.id.board_write_register:
            if (categorys == null || categorys.size() == 0) {
                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_board_item));
                break;
            }

            JSONParser parser = new JSONParser(getActivity());

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();

            // The title is always sent empty; only the edited text goes in contents.
            pairs.add(new BasicNameValuePair("title", ""));
            pairs.add(new BasicNameValuePair("contents", boardContent.getText().toString()));
            // Looks up by map key, so cateSelectedOrder must be one of the keys 0 to size-1.
            pairs.add(new BasicNameValuePair("category", categorys.get(cateSelectedOrder).getCode()));
            pairs.add(new BasicNameValuePair("lang", appInfo.getLanguage()));

            Gson gson = new Gson();

            if (imageUpChk) {
                pairs.add(new BasicNameValuePair("attach", gson.toJson(attachs)));
            } else {
                pairs.add(new BasicNameValuePair("attach", "[]"));
            }

            // A null result is handled as a failure in the check below.
            JSONObject result = parser.makeHttpRequest(CommonConstant.SERVER_URL + "board/write", "POST", pairs);

            try {
                if (result != null && parser.checkResult(result)) {
                    // On success the app goes back to the board list before the toast is shown.
                    MainActivity.instance().changeCurrentFragment(FragmentsAvailable.BOARD, null);

                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_write_success));
                } else {
                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_write_contents));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }
    }

    // 카메라에서 이미지 가져오기
    void takePicture() {
        // The camera writes the full-size image to mImageCaptureUri, and the result comes back as
        // PICK_FROM_CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SAMPLEIMG));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    // 사진 가져오기
    void getPhotoGallery() {
        // Picks from the external image store; the returned Intent carries the content Uri of the
        // chosen image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    Bitmap loadPicture() {
        // A sample size of 4 decodes at a quarter of the width and height, so a 4000x3000 photo
        // becomes a 1000x750 bitmap. This is only used for the thumbnail; the upload sends the
        // file itself.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 4;
        String full_path = mImageCaptureUri.getPath();
        return BitmapFactory.decodeFile(full_path, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the slots and attachs as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Drawable tempImg1 = thumbImg1.getDrawable();
        Drawable tempImg2 = thumbImg2.getDrawable();
        Drawable tempImg3 = thumbImg3.getDrawable();
        Drawable tempImg4 = thumbImg4.getDrawable();

        // These casts need each thumbnail to hold a BitmapDrawable, both the layout placeholder
        // and any picture set before.
        Bitmap tmpBitmap1 = ((BitmapDrawable) tempImg1).getBitmap();
        Bitmap tmpBitmap2 = ((BitmapDrawable) tempImg2).getBitmap();
        Bitmap tmpBitmap3 = ((BitmapDrawable) tempImg3).getBitmap();
        Bitmap tmpBitmap4 = ((BitmapDrawable) tempImg4).getBitmap();

        // the first slot still showing the placeholder image receives the new picture
        Drawable tempRes = getActivity().getResources().getDrawable(R.drawable.file);
        Bitmap tmpBitmapRes = ((BitmapDrawable) tempRes).getBitmap();

        File camera_file;

        switch (requestCode) {

        case PICK_FROM_CAMERA:

            // The path is the fixed camera file chosen in takePicture.
            camera_file = new File(mImageCaptureUri.getPath());

            // Slots are filled in order 1 to 4; when all four already hold pictures, the new
            // picture is neither shown nor uploaded.
            if (tmpBitmap1.equals(tmpBitmapRes)) {
                thumbImg1.setImageBitmap(loadPicture());
                uploadImg(camera_file, 1);
            } else if (tmpBitmap2.equals(tmpBitmapRes)) {
                thumbImg2.setImageBitmap(loadPicture());
                uploadImg(camera_file, 2);
            } else if (tmpBitmap3.equals(tmpBitmapRes)) {
                thumbImg3.setImageBitmap(loadPicture());
                uploadImg(camera_file, 3);
            } else if (tmpBitmap4.equals(tmpBitmapRes)) {
                thumbImg4.setImageBitmap(loadPicture());
                uploadImg(camera_file, 4);
            }
            break;

        case PICK_FROM_ALBUM:

            mImageCaptureUri = data.getData();

            getImageFile(mImageCaptureUri);

            // Turns the content Uri into a filesystem path through the DATA column.
            String mPath = getImagePath(mImageCaptureUri);

            // Waits for the file to become readable and shrinks it to 1024x1024 if needed; null
            // means the wait ran out.
            mImageCaptureUri = createSaveTmpFile(mPath);
            if (mImageCaptureUri == null) {
                break;
            }

            File copy_file = new File(mImageCaptureUri.getPath());

            if (tmpBitmap1.equals(tmpBitmapRes)) {
                thumbImg1.setImageURI(mImageCaptureUri);
                uploadImg(copy_file, 1);
            } else if (tmpBitmap2.equals(tmpBitmapRes)) {
                thumbImg2.setImageURI(mImageCaptureUri);
                uploadImg(copy_file, 2);
            } else if (tmpBitmap3.equals(tmpBitmapRes)) {
                thumbImg3.setImageURI(mImageCaptureUri);
                uploadImg(copy_file, 3);
            } else if (tmpBitmap4.equals(tmpBitmapRes)) {
                thumbImg4.setImageURI(mImageCaptureUri);
                uploadImg(copy_file, 4);
            }

            break;
        }
    }

    /**
     * Sends the file as the multipart part "picture" and waits for the reply. On code 000 it
     * records an Attach whose url is SERVER_URL plus the returned path and whose displayOrder is
     * the slot, for example 3 for the third thumbnail. A null result throws in the inner block and
     * is caught by the outer catch, which shows the failure toast.
     */
    private void uploadImg(File copy_file, int imageOrder) {
        try {
            JSONParser parser = new JSONParser(getActivity());
            MultipartEntity mpEntity = new MultipartEntity();
            ContentBody cbFile = new FileBody(copy_file, "images/png");
            mpEntity.addPart("picture", cbFile);

            JSONObject result = parser.makeHttpRequest(CommonConstant.SERVER_URL + "board/fileUpload", "UPLOAD", mpEntity);

            try {
                if (result.getJSONObject("result").getString("code").equals("000")) {

                    Attach attach = new Attach();
                    attach.type = "img";
                    attach.url = CommonConstant.SERVER_URL + result.getJSONObject("data").getString("path");
                    attach.displayOrder = imageOrder;

                    attachs.add(attach);

                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_added_pictures));

                } else {
                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
                }
                // Set once a JSON reply is read, even when the code is not 000; attachs still
                // holds only the successful uploads.
                imageUpChk = true;
            } catch (JSONException e) {
                e.printStackTrace();
                myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
            }

        } catch (Exception e) {
            e.printStackTrace();
            myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
        }

    }

    /**
     * Polls the path every 100 ms until it can be read. An interruption shows the failure toast
     * but still goes on to decode. The returned Uri points either to the original file or to a
     * resized copy.
     */
    private Uri createSaveTmpFile(String path) {

        File file = new File(path);
        try {
            // A file that stays unreadable for about 5 seconds (50 x 100 ms) is given up on.
            for (int wait = 0; file.canRead() == false; wait++) {
                if (wait == 50) {
                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
                    return null;
                }
                Thread.sleep(100);
                file = new File(path);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
        }
        // Files that already fit within 1024x1024 come back with their original path unchanged.
        String tempPath = myDecodeFile(path, 1024, 1024);
        File uFile = new File(tempPath);
        Uri uri = Uri.fromFile(uFile);

        return uri;
    }

    /**
     * Reads the DATA column for the Uri, sorted by DATE_MODIFIED descending, and takes the first
     * row. With a null Uri it queries the whole external image store, so the file is the most
     * recently modified image. It returns null when there is no cursor or no row.
     */
    private File getImageFile(Uri uri) {

        File file = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED
                + " desc");

        if (mCursor == null || mCursor.getCount() < 1) {
            return file; // no cursor or no record
        }

        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();

        String path = mCursor.getString(column_index);

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        file = new File(path);

        return file;
    }

    /**
     * The input stream is closed in the finally block even if copying fails; any IOException,
     * including a missing source, gives false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The output is closed in the finally block,
     * and true means every chunk was written and the stream closed without error.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the image within the desired bounds. If the decoded bitmap already fits, for example
     * 800x600 against 1024x1024, the original path is returned. Otherwise, for example at
     * 1200x900, it is scaled and written to TMMFOLDER under external storage with a millisecond
     * timestamp as the name.
     */
    public String myDecodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT,
                        ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Store to tmp file

            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/TMMFOLDER");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            String s = System.currentTimeMillis() + ".png";

            File f = new File(mFolder.getAbsolutePath(), s);

            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);

                // Written with JPEG quality 90 whatever the file name's extension.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The scaled bitmap is recycled once it is written, so only the file is used
            // afterwards.
            scaledBitmap.recycle();
        } catch (Throwable e) {}

        if (strMyImagePath == null) {
            return path;
        }

        return strMyImagePath;
    }

    /**
     * Reads the DATA column of the first row for the Uri, which is the file path behind a gallery
     * content Uri.
     */
    public String getImagePath(Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // Get the cursor
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
        // Move to first row
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        return cursor.getString(columnIndex);

    }
}
