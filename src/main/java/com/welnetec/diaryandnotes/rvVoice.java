/*
 * Lists voice recordings, given as file paths, as RecyclerView rows, each with play/stop, a seek
 * bar, a time label, share and delete. Every bind builds a new VoicePlayer for the row's path,
 * prepares it synchronously and stores it in players under the row position. Pressing play pauses
 * and rewinds the player kept in the static PlayingMp if it is another one and playing, makes this
 * row's player PlayingMp, and starts a SeekBarHandler task. That task polls the player until it
 * stops and then resets the row's controls. Share copies the file to external storage; a long
 * press deletes the file, drops its path and appends an entry to the "backup" preferences.
 */
package com.welnetec.diaryandnotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class rvVoice extends RecyclerView.Adapter<rvVoice.ViewHolder> {

  /**
   * The caller's own list is stored, not a copy, so deleting a row also removes the path from the
   * caller's list; index equals adapter position.
   */
  private ArrayList<String> mRecordUrl;
  private ViewGroup mParent;
  /**
   * Static, so it is shared by every adapter instance; it holds the player most recently started,
   * and the play handler compares against it to decide what to pause.
   */
  public static VoicePlayer PlayingMp;
  private Handler myHandler = new Handler();
  /**
   * When true, SeekBarHandler's polling loop exits at its next check.
   */
  boolean stop = false;
  AsyncTask seekTask;
  /**
   * Set back to -1 whenever a polling task finishes or is cancelled.
   */
  int onplay = -1;
  /**
   * Keyed by adapter position; each bind replaces the entry with a fresh player.
   */
  SparseArray<VoicePlayer> players = new SparseArray<>();
  Context mContext;
  RecyclerView rv;
  int curpos;

  public rvVoice(ArrayList<String> mRecordUrl, RecyclerView rv) {
    this.mRecordUrl = mRecordUrl;
    this.rv = rv;

  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvCurrent;
    public ImageButton btn;
    public SeekBar seekbar;
    public LinearLayout lls;
    public ImageButton ibShare;

    public ViewHolder(View v) {
      super(v);

      tvCurrent = v.findViewById(R.id.current);
      btn = v.findViewById(R.id.imageButton);
      seekbar = v.findViewById(R.id.seekBar);
      lls = v.findViewById(R.id.lls);
      ibShare = v.findViewById(R.id.ibShare);


    }

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Captured on creation and used later by share, the delete dialog and LOGFILE, so those need
    // at least one view holder to have been created.
    mContext = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View contactView = inflater.inflate(R.layout.soundrecordplayer, parent, false);
    mParent = parent;
    return new ViewHolder(contactView);


  }

  @Override
  public void onBindViewHolder(final rvVoice.ViewHolder holder, final int position) {
    // The player this row had before is freed, unless it is the one playing now.
    if (players.get(position) != null && players.get(position) != PlayingMp)
      players.get(position).release();
    VoicePlayer mp = new VoicePlayer();
    // append with an existing key overwrites it, so only the newest player for a position is kept.
    players.append(position, mp);
    players.get(position).setBtn(holder.btn);

    try {
      // A failing path is only printed; the row is still bound with an unprepared player.
      players.get(position).setDataSource(mRecordUrl.get(position));
    } catch (IOException e) {
      e.printStackTrace();
    }
    players.get(position).setAudioStreamType(AudioManager.STREAM_MUSIC);
    try {
      // prepare() blocks until the file is loaded, so getDuration below is valid only when it
      // succeeds.
      players.get(position).prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The seek bar's id becomes the position so onProgressChanged can check that it belongs to
    // PlayingMp.
    holder.seekbar.setId(position);
    final SeekBar sk = holder.seekbar;
    final ImageButton btn = holder.btn;
    players.get(position).setSk(holder.seekbar);

    // Show the total duration as m:ss while loading
    players.get(position).getSk().setMax(players.get(position).getDuration());
    final TextView tvc = holder.tvCurrent;
    // Example: a duration of 125000 ms gives secs 125, s 5, m 2, shown as "2:05".
    int secs = players.get(position).getDuration() / 1000;
    int s = secs % 60;
    int m = secs / 60;
    tvc.setText(String.valueOf(m) + ":" + String.format("%02d", s));

    holder.ibShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A fixed name, so each share overwrites the same copy in the external storage root.
        String smpFile = "VoiceDiary.mp3";
        File sampleFile = new File(Environment.getExternalStorageDirectory(), smpFile);
        try {
          copy(new File(mRecordUrl.get(position)), sampleFile);
        } catch (IOException e) {
          return; // sharing an older copy, or none, would send the wrong note
        }
        // Other apps read the copy through the app's FileProvider (see AndroidManifest.xml).
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", sampleFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read-grant flag lets the receiving app open the content Uri.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
      }
    });

    holder.lls.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        new AlertDialog.Builder(mContext)

                .setTitle(mContext.getString(R.string.deletevoice))
                .setMessage(mContext.getString(R.string.deletevoiceask))

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    File file = new File(mRecordUrl.get(position));
                    // The file is deleted before its path is removed; afterwards the path is split
                    // to build the log entry.
                    file.delete();
                    String er = mRecordUrl.get(position);
                    String[] lastPath = er.split("/");
                    mRecordUrl.remove(position);
                    // Uses the last two path segments, e.g. "/sdcard/Diary/a.mp3" gives
                    // "Diary/a.mp3"; the path needs at least one '/' so two segments exist.
                    String output = lastPath[lastPath.length-2] + "/" + lastPath[lastPath.length-1];
                    LOGFILE(output,4);

                    // A full rebind is needed because every row after the removed one has shifted
                    // down by one position.
                    notifyDataSetChanged();



                  }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        return true;
      }
    });

    players.get(position).getBtn().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Another row's playing player is paused and rewound, and this row's player is also reset
        // to the start.
        if (PlayingMp != null && PlayingMp != players.get(position)) {
          if (PlayingMp.isPlaying()) {
            PlayingMp.pause();
            PlayingMp.seekTo(0);

            players.get(position).pause();
            players.get(position).seekTo(0);

          }

        }
        // Pressing a playing row acts as stop: pause plus rewind. Its polling loop then sees
        // isPlaying false and ends, restoring the play icon.
        if (players.get(position).isPlaying()) {
          players.get(position).pause();
          players.get(position).seekTo(0);


        }

        else
        {
          // Playback resumes from the seek bar, whose range is the duration in ms, so progress
          // maps directly to a position.
          players.get(position).seekTo(sk.getProgress());
          players.get(position).start();
          PlayingMp = players.get(position);

          if (!PlayingMp.isPlaying())
            PlayingMp.start();

          // The id ties PlayingMp to this row's seek bar id for user seeking.
          PlayingMp.setId(position);

          sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
              // Only user drags seek. The progress set by polling also fires this callback, with b
              // false.
              if (b) {



                if (PlayingMp.getId() == seekBar.getId()) {
                  PlayingMp.seekTo(i);
                }
              }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
          });

          // A new polling task is started for each play; it captures PlayingMp, which was just set
          // to this row's player.
          seekTask = new SeekBarHandler(position,sk, tvc, btn).execute();

        }

      }


    });

  }

  @Override
  public int getItemCount() {

    return mRecordUrl.size();
  }

  /**
   * Stops every playing player except the given position; every position below getItemCount must
   * have a bound player, or players.get returns null.
   */
  void StopAllExcept(int position) {


    for (int i = 0; i < getItemCount(); i++) {
      if (players.get(i).isPlaying() && position != i) {
        players.get(i).stop();

      }
    }
  }

  public class SeekBarHandler extends AsyncTask<Void, Void, Void> {

    /**
     * Taken from PlayingMp when the task is constructed, so later changes to PlayingMp don't
     * affect this task.
     */
    VoicePlayer mediaPlayer = PlayingMp;
    ImageButton btn;
    TextView tvc;
    SeekBar sk;
    int pos;

    public SeekBarHandler(int pos, SeekBar sk, TextView tvc, ImageButton btn) {
      this.sk = sk;
      this.tvc = tvc;
      this.pos = pos;
      this.btn = btn;
    }

    /**
     * Runs on the UI thread once the loop ends: it clears the seek bar and shows the play icon
     * again.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

      sk.setProgress(0);
      onplay = -1;
      btn.setImageResource(R.drawable.ic_play_arrow_black_48dp);
      super.onPostExecute(aVoid);
    }



    @Override
    protected void onCancelled() {

      sk.setProgress(0);
      onplay = -1;
      btn.setImageResource(R.drawable.ic_play_arrow_black_48dp);

      super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

      // The stop icon is shown for as long as the task polls.
      btn.setImageResource(R.drawable.ic_stop_black_48dp);
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {

      // Runs on the UI thread, moving the seek bar to the current playback position in ms.
      sk.setProgress(mediaPlayer.getCurrentPosition());

      super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {



      // Checks about every 222 ms. Each pass publishes progress and posts the m:ss label update to
      // myHandler, which runs on the thread that created the adapter.
      while (mediaPlayer.isPlaying() && !stop) {

        try {
          Thread.sleep(222);
          publishProgress();
          myHandler.post(new Runnable() {
            @Override
            public void run() {
              int secs = mediaPlayer.getCurrentPosition() / 1000;
              int s = secs % 60;
              int m = secs / 60;

              tvc.setText(String.valueOf(m) + ":" + String.format("%02d", s));
            }
          });

        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      return null;
    }


  }

  class ShareImageButton extends AppCompatImageButton {

    public ShareImageButton(Context context) {
      super(context);
    }
  }

  /**
   * A MediaPlayer that also carries its row's seek bar, button and the position id used for seek
   * matching.
   */
  class VoicePlayer extends MediaPlayer {

    private SeekBar sk;
    private int id;
    private ImageButton btn;

    public ImageButton getBtn() {
      return btn;
    }

    public void setBtn(ImageButton btn) {
      this.btn = btn;
    }

    public void setSk(SeekBar sk) {
      this.sk = sk;

    }

    public SeekBar getSk() {
      return sk;
    }

    public int getId()
    {
      return  id;
    }
    public void setId(int id)
    {
      this.id = id;
    }
  }

  /**
   * Copies the whole file in one channel transfer; FileOutputStream truncates dst, so an existing
   * copy is replaced.
   */
  public void copy(File src, File dst) throws IOException {
    FileInputStream inStream = new FileInputStream(src);
    FileOutputStream outStream = new FileOutputStream(dst);
    FileChannel inChannel = inStream.getChannel();
    FileChannel outChannel = outStream.getChannel();
    inChannel.transferTo(0, inChannel.size(), outChannel);
    inStream.close();
    outStream.close();
  }
  /**
   * Appends "fileid-log," to the "files" string in the "backup" preferences, e.g.
   * "Diary/a.mp3-4,"; apply() writes asynchronously.
   */
  void LOGFILE(String fileid, int log)
  {
    SharedPreferences settings = mContext.getSharedPreferences("backup", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    String newFiles = settings.getString("files","");
    newFiles = newFiles + fileid + "-" + log + ",";
    editor.putString("files",newFiles);
    editor.apply();


  }
}
