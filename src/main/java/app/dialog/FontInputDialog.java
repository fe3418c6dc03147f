/*
 * Lets the user type text and pick a font bundled in the app's assets, then turns that text into
 * an ordered list of outline points for background processing. The constructor scans the asset
 * root for .ttf and .otf files, fills the spinner with their names, and the selection callbacks
 * keep selectedFont in step with the spinner. On OK the font is copied to the activity's files
 * directory if absent, and the text outline is built, merged, shifted by its height, resampled,
 * smoothed and then walked again to fill points and the activity's charBuffer in step. A loading
 * dialog is shown and a DataLoadTask thread receives both lists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.util.StringUtils;
import app.ui.listener.CustomBackFilmCallback;
import app.ui.listener.DataLoadTask;
import app.util.DateUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.util.PathExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FontInputDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * fontFiles and fontNames are filled in lockstep, so spinner position i names the asset at
	 * index i of fontFiles; onItemSelected relies on that alignment.
	 */
	public List<String> fontFiles = new ArrayList<String>();
	public List<String> fontNames = new ArrayList<String>();

	public ConfirmListener listener;
	public Button cancelButton, okButton;
	public EditText inputText;

	/**
	 * Asset file name of the chosen font, extension included; it stays empty when no font asset
	 * was found.
	 */
	public String selectedFont = "";
	public Spinner fontSpinner;

	public FontInputDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.custom_input_text_dialog);

		fontSpinner = (Spinner) findViewById(R.id.spinner_txt);
		inputText = (EditText) findViewById(R.id.edit_text);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton = (Button) findViewById(R.id.ok_button);

		try {
			// Lists only the top level of the assets folder, so fonts placed in subfolders are not
			// offered.
			String[] list = context.getAssets().list("");
			if (list != null) {
				for (String file : list) {
					// The extension test is case-insensitive, so "Sans.TTF" is accepted, while the
					// unchanged file name is kept for opening the asset later.
					String fileLower = file.toLowerCase();
					if (fileLower.endsWith(".ttf") || fileLower.endsWith(".otf")) {
						fontFiles.add(file);
						String name = file;
						// Both extensions are four characters long, so each branch strips the last
						// four: "Sans.ttf" becomes "Sans".
						if (fileLower.endsWith(".ttf")) {
							name = name.substring(0, name.length() - 4);
						} else if (fileLower.endsWith(".otf")) {
							name = name.substring(0, name.length() - 4);
						}
						fontNames.add(name);
					}
				}
			}
		} catch (IOException e) {
			// A failed listing leaves both lists empty, which sends the code below to the
			// disabled-spinner branch.
			e.printStackTrace();
		}

		if (!fontNames.isEmpty()) {
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fontNames);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fontSpinner.setAdapter(spinnerAdapter);
			fontSpinner.setSelection(0);
			// The first font is chosen up front so selectedFont is valid even before the spinner
			// reports a selection.
			selectedFont = fontFiles.get(0);
		} else {
			fontSpinner.setEnabled(false);
			selectedFont = "";
		}

		fontSpinner.setOnItemSelectedListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons act through the listener, which is cast to CustomBackFilmCallback, and read
		// the text and font from its helper rather than from this dialog's own fields.
		int id = v.getId();
		if (id == R.id.cancel_button) {
			if (listener != null) {
				CustomBackFilmCallback l = (CustomBackFilmCallback) listener;
				// Cancel dismisses the listener's helper and then this dialog as well.
				l.helper.dismiss();
			}
			dismiss();
		}
		else if (id == R.id.ok_button) {
			if (listener != null) {
				CustomBackFilmCallback l = (CustomBackFilmCallback) listener;
				String currentFont = l.helper.selectedFont;
				String text = "";
				if (l.helper.inputText != null) {
					text = StringUtils.getText(l.helper.inputText);
				}
				// A missing font name ignores the tap silently, while empty text shows a tip
				// toast; in both cases nothing is dismissed.
				if (currentFont == null || currentFont.isEmpty()) return;
				if (text.isEmpty()) {
					l.activity.tipHelper.showToast(l.activity.getString(R.string.input_text_tip));
					return;
				}
				l.helper.dismiss();

				// The font must exist as a real file because loadFace and Typeface.createFromFile
				// take a file path, not an asset name.
				File font = new File(l.activity.filesPath + "/" + currentFont);

				// copy the font out of the assets on first use
				if (!font.exists()) {
					// On a copy error the partly written file is deleted and the click ends, so
					// the next OK retries the whole copy.
					AssetManager assets = l.activity.getAssets();
					InputStream in = null;
					OutputStream out = null;
					try {
						in = assets.open(currentFont);
						out = new FileOutputStream(l.activity.filesPath + "/" + currentFont);
						byte[] buffer = new byte[1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						in.close();
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						font.delete();
						return;
					} finally {
						try {
							if (in != null) {
								in.close();
							}
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				long face = PathExtractor.loadFace(l.activity.filesPath + "/" + currentFont, 24);
				Typeface tf = Typeface.createFromFile(l.activity.filesPath + "/" + currentFont);
				// Text is drawn at 300 px with its baseline at y = 300, so glyph parts above the
				// baseline land at y values below 300.
				float pointSize = 300.0F;
				TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setTypeface(tf);
				paint.setTextSize(pointSize);
				paint.setSubpixelText(true);
				paint.setLinearText(true);
				Path textPath = new Path();
				paint.getTextPath(text, 0, text.length(), 0.0F, 300.0F, textPath);
				textPath.setFillType(Path.FillType.WINDING);
				Path windingPath = new Path();
				// A union with an empty path under WINDING fill merges overlapping glyph contours
				// into a single outline.
				windingPath.op(textPath, Path.Op.UNION);

				RectF bounds = new RectF();
				windingPath.computeBounds(bounds, true);

				// The scale of 1 leaves the size unchanged; only the translation applies, e.g. a
				// bounds height of 210 moves every point 210 down in y.
				Matrix asScaleMatrix = new Matrix();
				asScaleMatrix.setScale(1.0F, 1.0F);
				float h = bounds.height();
				asScaleMatrix.postTranslate(0.0F, h);
				// mainPath is the same object as windingPath, so the measure below sees the
				// translated outline.
				Path mainPath = windingPath;
				windingPath.transform(asScaleMatrix);

				PathMeasure contourMeasure = new PathMeasure(mainPath, false);
				Path targetPath = new Path();
				do {
					float length = contourMeasure.getLength();
					// Contours shorter than 2 units add nothing to targetPath.
					if (length < 2.0F) {
					}
					else {
						float step = 1.0F;
						List<PointF> subdivision = new ArrayList<PointF>();
						float travelled = 0.0F;
						float[] pos = new float[2];
						float[] tan = new float[2];
						// Samples every 1 unit and then the exact end: a contour of length 4.5
						// gives points at 0, 1, 2, 3, 4 and 4.5, six in all.
						while (travelled <= length) {
							contourMeasure.getPosTan(travelled, pos, tan);
							subdivision.add(new PointF(pos[0], pos[1]));
							travelled += step;
						}
						contourMeasure.getPosTan(length, pos, tan);
						subdivision.add(new PointF(pos[0], pos[1]));
						// smooth the sampled contour by corner cutting
						int iterations = 3;
						List<PointF> current = subdivision;
						// Each pass keeps the first and last point and replaces every segment by
						// its 1/4 and 3/4 points, so n points become 2n; three passes turn 6
						// points into 48.
						for (int i = 0; i < iterations; ++i) {
							List<PointF> next = new ArrayList<PointF>();
							if (current.size() < 2) break;
							next.add(current.get(0));
							for (int j = 0; j < current.size() - 1; ++j) {
								PointF p0 = current.get(j);
								PointF p1 = current.get(j + 1);
								PointF q = new PointF(p0.x * 0.75F + p1.x * 0.25F, p0.y * 0.75F + p1.y * 0.25F);
								PointF r = new PointF(p0.x * 0.25F + p1.x * 0.75F, p0.y * 0.25F + p1.y * 0.75F);
								next.add(q);
								next.add(r);
							}
							next.add(current.get(current.size() - 1));
							current = next;
						}
						if (current.size() > 1) {
							Path p = new Path();
							p.moveTo(current.get(0).x, current.get(0).y);
							for (int k = 1; k < current.size(); ++k) {
								p.lineTo(current.get(k).x, current.get(k).y);
							}
							// Closing joins the last smoothed point back to the first, so each
							// contour in targetPath is closed again.
							p.close();
							targetPath.addPath(p);
						}
					}
				} while (contourMeasure.nextContour());

				List<PointF> points = new ArrayList<PointF>();
				// Exactly one action is added per kept point, so charBuffer stays the same length
				// as points and aligned with it.
				l.activity.charBuffer.clear();
				// Second walk, over the smoothed outline, producing the final point list.
				PathMeasure mPathMeasure = new PathMeasure(targetPath, false);
				do {
					float tw = 0.15F;
					float tLen = mPathMeasure.getLength();
					// In a do-while, continue jumps to the nextContour() test, so an empty contour
					// is skipped rather than ending the loop.
					if (tLen <= 0.0F) continue;

					RectF tDepthL = new RectF();
					Path mKernelPath1 = new Path();
					mPathMeasure.getSegment(0.0F, mPathMeasure.getLength(), mKernelPath1, true);
					mKernelPath1.computeBounds(tDepthL, true);
					float w = tDepthL.width();
					float h2 = tDepthL.height();
					float minLen = 5.0F;
					// Contours shorter than 5 units contribute no points.
					if (!(mPathMeasure.getLength() < minLen)) {
						float[] coords = new float[2];
						// 'U' moves to the first point of a contour, 'D' draws to the following ones
						boolean startFlag = true;
						// Compared with a squared distance, so a sample within about 0.0316 (the
						// square root of 0.001) of the last kept point is dropped.
						final float threshold = 0.001F;
						// Steps of 0.15 give about 67 samples for a length of 10, at distances 0
						// up to about 9.9; float accumulation can shift the last one slightly.
						for (float distance = 0.0F; distance <= tLen; distance += tw) {
							mPathMeasure.getPosTan(distance, coords, null);
							float x = coords[0];
							float y = coords[1];
							PointF currentPoint = new PointF(x, y);
							// The check uses the last point kept overall, so a contour's first
							// sample can be dropped against the previous contour's end; startFlag
							// then stays set and the next kept point gets the 'U'.
							if (!points.isEmpty()) {
								PointF last = points.get(points.size() - 1);
								float dx = currentPoint.x - last.x;
								float dy = currentPoint.y - last.y;
								if (dy * dy + dx * dx < threshold) {
									continue;
								}
							}
							points.add(currentPoint);
							if (startFlag) {
								l.activity.charBuffer.add('U');
								startFlag = false;
							}
							else {
								l.activity.charBuffer.add('D');
							}
						}
						// The exact end of the contour is appended only if it lies beyond the
						// threshold from the last kept point, and it is always tagged 'D'.
						mPathMeasure.getPosTan(tLen, coords, null);
						float x = coords[0];
						float y = coords[1];
						PointF endPoint = new PointF(x, y);
						if (!points.isEmpty()) {
							PointF last = points.get(points.size() - 1);
							float dx2 = endPoint.x - last.x;
							float dy2 = endPoint.y - last.y;
							if (dy2 * dy2 + dx2 * dx2 > threshold) {
								points.add(endPoint);
								l.activity.charBuffer.add('D');
							}
						}
					}
				}
				while (mPathMeasure.nextContour());

				// The cast holds because points was created as an ArrayList. mModelArray is the
				// activity's own charBuffer list.
				final ArrayList<PointF> finalPoints = (ArrayList<PointF>) points;
				final ArrayList<Character> mModelArray = l.activity.charBuffer;

				// The loading dialog is shown before the worker starts so it is visible while the
				// task runs.
				l.activity.progressDialog = DateUtils.createLoadingDialog(l.activity, l.activity.getString(R.string.show_state35)+"...", true);
				l.activity.progressDialog.show();

				// The worker receives these list instances, not copies; the next OK clears and
				// refills charBuffer in place.
				l.activity.workerThread = new Thread(new DataLoadTask(l.activity, finalPoints, mModelArray));
				l.activity.workerThread.start();
				// The face handle is released on the UI thread right after the worker has been
				// started.
				PathExtractor.releaseFace(face);
			}
		}
	}

	/**
	 * Declares no methods; onClick casts the listener to CustomBackFilmCallback, so any other
	 * implementation makes the button clicks throw.
	 */
	public interface ConfirmListener {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The range check ignores positions with no matching entry in fontFiles.
		if (position >= 0 && position < fontFiles.size()) {
			selectedFont = fontFiles.get(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected the first font is used again, and with no fonts selectedFont keeps
		// its value.
		if (!fontFiles.isEmpty()) {
			selectedFont = fontFiles.get(0);
		}
	}
}
