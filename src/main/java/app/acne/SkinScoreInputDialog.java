/*
 * Lets the user edit the skin age and five scores of a skin analysis report. The fields are filled
 * from the report when the dialog is created. The save button validates all of them, then writes
 * the values back into that same report object and dismisses the dialog. If any field is invalid,
 * the dialog stays open with an error shown on that field.
 */
package app.acne;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import ad.dialog.BaseDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.makeupcam.camera.SkinCare;

public final class SkinScoreInputDialog extends BaseDialog
{
    private final SkinCare.SkinAnalysisReport report;
    private EditText skinAgeInput;
    private EditText totalScoreInput;
    private EditText spotInput;
    private EditText wrinkleInput;
    private EditText textureInput;
    private EditText darkCircleInput;

    public SkinScoreInputDialog(@NonNull Activity activity, @NonNull SkinCare.SkinAnalysisReport report)
    {
        super(activity, R.layout.dialog_skin_care_score_input);
        this.report = report;
    }

    /**
     * The bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
     */
    private static boolean isOutOfRange(int score)
    {
        return score < 0 || score > 100;
    }

    /**
     * Integer.parseInt throws NumberFormatException for empty text, surrounding spaces, decimals
     * and values beyond the int range, and all of these become null. A signed value such as "-5"
     * parses and is then caught by the range check.
     */
    private static Integer parseOrNull(EditText input)
    {
        try {
            return Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        bindViews();
        populateFields();
    }

    private void bindViews() {
        skinAgeInput = findViewById(R.id.skinAgeEditText);
        totalScoreInput = findViewById(R.id.skinAllEditText);
        spotInput = findViewById(R.id.skinSpotEditText);
        wrinkleInput = findViewById(R.id.skinWrinkleEditText);
        textureInput = findViewById(R.id.skinTextureEditText);
        darkCircleInput = findViewById(R.id.skinDarkCircleEditText);
        findViewById(R.id.saveButton).setOnClickListener(this::saveScores);
    }

    private void populateFields() {
        skinAgeInput.setText(String.valueOf(report.skin_age));
        totalScoreInput.setText(String.valueOf(report.total_score));
        spotInput.setText(String.valueOf(report.spot_report));
        wrinkleInput.setText(String.valueOf(report.wrinkle_report));
        textureInput.setText(String.valueOf(report.texture_report));
        darkCircleInput.setText(String.valueOf(report.dark_circle_report));
    }

    /**
     * Empty or non-numeric text fails its field like an out-of-range score.
     */
    private void saveScores(View view) {
        // Every field is checked before returning, so each bad field shows its error at once
        // rather than only the first one.
        boolean allIn = true;

        Integer totalScore = parseOrNull(totalScoreInput);
        if (totalScore == null || isOutOfRange(totalScore)) {
            allIn = false;
            totalScoreInput.setError("Range is NOT in 0~100.");
        }

        Integer spot = parseOrNull(spotInput);
        if (spot == null || isOutOfRange(spot)) {
            allIn = false;
            spotInput.setError("Range is NOT in 0~100.");
        }

        Integer wrinkle = parseOrNull(wrinkleInput);
        if (wrinkle == null || isOutOfRange(wrinkle)) {
            allIn = false;
            wrinkleInput.setError("Range is NOT in 0~100.");
        }

        Integer texture = parseOrNull(textureInput);
        if (texture == null || isOutOfRange(texture)) {
            allIn = false;
            textureInput.setError("Range is NOT in 0~100.");
        }

        Integer darkCircle = parseOrNull(darkCircleInput);
        if (darkCircle == null || isOutOfRange(darkCircle)) {
            allIn = false;
            darkCircleInput.setError("Range is NOT in 0~100.");
        }

        // Skin age only has to be a whole number; unlike the scores, it has no range check.
        Integer skinAge = parseOrNull(skinAgeInput);
        if (skinAge == null) {
            allIn = false;
            skinAgeInput.setError("Not a number.");
        }

        if (!allIn) {
            return;
        }

        // Reached only when every value is non-null, so unboxing can't fail and the report is
        // never left partly updated.
        report.skin_age = skinAge;
        report.total_score  = totalScore;
        report.spot_report  = spot;
        report.wrinkle_report = wrinkle;
        report.texture_report = texture;
        report.dark_circle_report = darkCircle;
        dismiss();
    }
}
