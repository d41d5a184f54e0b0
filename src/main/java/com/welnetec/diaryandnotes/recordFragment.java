/*
 * Shows a dialog that records one audio note for a diary entry. The first button tap starts a
 * MediaRecorder writing to the next free numbered file under files/Diary/<diary_id>/; the second
 * tap stops it and closes the dialog. A Handler ticks once a second to show elapsed mm:ss until
 * the recorder reports an error or the dialog is dismissed. The recq preference picks the
 * encoding, and each recording that starts is appended to the files list in the backup
 * preferences.
 */
package com.welnetec.diaryandnotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class recordFragment extends DialogFragment {
    MediaRecorder mRecorder;

    FloatingActionButton fabrec;

    TextView tvtime;

    LinearLayout layout;

    int diary_id;
    /**
     * true while recording. The button toggles it, and a failed start resets it.
     */
    boolean state=false;
    public String FolderName="Diary";
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must carry diary_id, which names the subfolder the recording goes into.
        diary_id=getArguments().getInt("diary_id");

        View view= inflater.inflate(R.layout.rcrdfragment, container, false);

        // Keeps the screen awake while the dialog is open.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        fabrec= view.findViewById(R.id.fab_rec);

        layout=view.findViewById(R.id.lrc);

        tvtime=view.findViewById(R.id.tvTime);

        // Starts the display at 00:00.
        tvtime.setText(String.format("%02d",0)+":"+String.format("%02d",0));


        fabrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!state) {
                    state = true;
                    fabrec.setImageResource(R.drawable.ic_stop_white_48dp);
                    tvtime.setTextColor(getResources().getColor(R.color.mred));
                    Animation a= AnimationUtils.loadAnimation(getActivity(),R.anim.timeanim);
                    tvtime.startAnimation(a);

                    startRecording();

                }else {
                    state=false;
                    tvtime.clearAnimation();
                    stopRecording();
                    fabrec.setImageResource(R.drawable.microphone);
                    dismiss();
                }
            }
        });

        return view;

    }

    boolean error=false;

    private void startRecording() {

        // path holds the recordings for this entry; path2 is the app files root the folders are
        // created under.
        String path= getActivity().getFilesDir().toString()+"/"+FolderName+"/"+String.valueOf(diary_id)+"/";
        String path2 = getActivity().getFilesDir().toString()+"/";

        error=false;

        int counter = 1;

        String save_name = "1";

        File dir = new File(path2, FolderName);

        if (!dir.exists()) {
            dir.mkdirs();

        }

        File dirdiary = new File(path2+"/"+FolderName+"/"+diary_id+"/");
        if (!dirdiary.exists()) {
            dirdiary.mkdirs();

        }
        // find the first unused file number
        File file = new File(path, save_name + ".3gpp");

        // Example: with 1.3gpp and 2.3gpp already present, counter ends at 3 and the new file is
        // 3.3gpp.
        while (file.exists()){
            counter++;
            file = new File(path, String.valueOf(counter) + ".3gpp");
        }
        Log.i("PATH::", path);

        mRecorder = new MediaRecorder();


        // recq true gives MPEG-4/AAC at 96 kbit/s and 44.1 kHz; otherwise 3GPP with AMR-NB. Both
        // cases write to a .3gpp name.
        if(sharedPreferences.getBoolean("recq", false)){
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setAudioSamplingRate(44100);
        }else{
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        mRecorder.setOutputFile(path+counter+".3gpp");

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The file is logged as type 1 only after start succeeds.
            LOGFILE(""+diary_id+"/"+counter+".3gpp",1);
        } catch (Exception e) {
            Log.e("HATA", e.toString());
            // Nothing is being recorded: free the microphone, drop the empty file and show the button as before.
            mRecorder.release();
            mRecorder = null;
            new File(path+counter+".3gpp").delete();
            state = false;
            tvtime.clearAnimation();
            fabrec.setImageResource(R.drawable.microphone);
            return;
        }

        // First tick comes after one second; updateTextView then reposts itself.
        handler.postDelayed(update_runnable, 1000);

        // The error listener only raises the flag. The timer stops on its next tick.
        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                error=true;

            }
        });

    }

    private void stopRecording() {

        try {
            mRecorder.stop();
        } catch (Exception e) {

        } finally {
            // stop throws when nothing was recorded yet; the recorder and microphone are freed all the same.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
        }
    }

    int time=0;

    final Handler handler=new Handler();
    Runnable update_runnable=new Runnable() {
        @Override
        public void run() {
            updateTextView();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes pending ticks so no update touches the view after the dialog is gone.
        handler.removeCallbacks(update_runnable);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {

            // Here the recorder is stopped only when the host activity is a dismiss listener.
            // onStop also stops it.
            if(mRecorder!=null){

                stopRecording();
            }


            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }


    private void updateTextView() {

        // Each tick adds one second. After 75 ticks time is 75000, shown as 01:15; minutes are not
        // wrapped at 60.
        time+=1000;

        int sec=(time/1000)%60;
        int min=(time/1000)/60;

        tvtime.setText(String.format("%02d", min)+":"+String.format("%02d", sec));

        if(!error) {
            handler.postDelayed(update_runnable, 1000);
        }else{
            tvtime.clearAnimation();
        }

    }

    @Override
    public void onStop() {
        // Runs on every onStop, so leaving the screen ends a recording in progress. With no
        // recorder, the call just leaves mRecorder null.
        stopRecording();
        super.onStop();


    }

    /**
     * Appends an entry such as 12/3.3gpp-1, to the comma-separated files string in the backup
     * preferences. apply writes asynchronously.
     */
    void LOGFILE(String filename, int type) {
        SharedPreferences sP = getContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor sE = sP.edit();
        String temp = sP.getString("files", "");
        sE.putString("files", temp + filename + "-" + type + ",");
        sE.apply();

    }
}
