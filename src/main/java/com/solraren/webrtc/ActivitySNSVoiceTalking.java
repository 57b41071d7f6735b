/*
 * Runs a WebRTC voice call with one friend. onCreate reads the call parameters, registers with
 * SNSManager, shows the friend's name and avatar, starts a one-second timer and wires up the mute,
 * speaker and hang-up buttons. onIceServers then creates the peer connection with an audio-only
 * local stream, and the initiator starts the call through callStarter. SNS events reach dispatch
 * and are queued on a Handler. hangUp, run at most once under closedLock, unmutes the microphone,
 * releases the WebRTC objects, may send a bye, drops the call from the stored p2p list and
 * finishes.
 */
package com.solraren.webrtc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class ActivitySNSVoiceTalking extends Activity
        implements SnsCallback,
        IceServerListener {

    static String LOG_TAG = "ActivitySNSVoiceTalking";

    PeerConnection peerConnection;
    private final VoicePCObserver peerObserver = new VoicePCObserver(this);
    final VoiceSDPObserver sessionObserver = new VoiceSDPObserver(this);

    private String udpp2pId;
    private boolean initiator;
    private boolean voiceOnly;
    /**
     * Configured in onCreate; hangUp sets it to null, which limits the bye signal to one.
     */
    CallSession session = new CallSession(this, this);

    LinkedList<IceCandidate> queuedCandidates = new LinkedList<>();
    AudioManager audioManager;

    private PeerConnectionFactory factory;
    MediaConstraints sdpConstraints;
    /**
     * Holds the closed flag and serves as the lock object. StatsCheckRunnable reads it under the
     * same monitor before doing anything.
     */
    final Boolean[] closedLock = {false};

    private Friend friend;
    boolean connecting = true;
    private Timer timer;
    TextView timeText;
    int elapsedSeconds;
    Handler timerHandler;
    private ImageButton muteButton;
    private ImageButton speakerButton;
    private Button cancelButton;
    boolean localHangup = false;

    /**
     * onDestroy removes this handler's pending work and sets it to null; dispatch stops sending
     * once it is null.
     */
    private Handler messageHandler = new VoiceTalkingHandler(this);
    private BroadcastReceiver headsetReceiver = new VoiceHeadsetReceiver(this);

    /**
     * Example: 59 gives 00:59 and 3600 gives 1:00:00.
     */
    public static String formatDuration(int duration) {
        int second = duration % 60;
        int mintue = (duration / 60) % 60;
        int hour = duration / 3600;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, mintue, second);
        } else {
            return String.format("%02d:%02d", mintue, second);
        }
    }

    /**
     * Carries signaling text to the peer identified by udpp2pId; hangUp sends the JSON bye through
     * it.
     */
    void sendSignal(String signal) {
        SNSManager.getInstance().sendAuth(udpp2pId, signal);
    }

    /**
     * Exceptions from put are printed and swallowed, leaving the object unchanged.
     */
    final void putJson(JSONObject obj, String k, Object v) {
        try {
            obj.put(k, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a throwaway data channel and ends the call unless its label reads back as dcLabel.
     * The channel is closed and disposed immediately.
     */
    private void checkDataChannel(PeerConnection pc) {
        DataChannel dc = pc.createDataChannel("dcLabel", new DataChannel.Init());
        abortUnless("dcLabel".equals(dc.label()), "WTF?");
        dc.close();
        dc.dispose();
    }

    /**
     * Only a false condition acts: it logs, shows the voice-failure toast and hangs up with a bye.
     */
    final void abortUnless(boolean f, String s) {
        if (!f) {
            Logger.error(LOG_TAG, "abortUnless-condition:" + f + "-" + s);
            CustomToast.makeText(this, getResources().getString(R.string.p2p_voice_connection_failed));
            hangUp(true);
        }
    }

    /**
     * Makes the ISAC/16000 payload type the first format on the m=audio line. Example: m=audio 9
     * RTP/SAVPF 111 103 0 with a=rtpmap:103 ISAC/16000 becomes m=audio 9 RTP/SAVPF 103 111 0. If
     * there is no m=audio line or no ISAC line, the input comes back as it was.
     */
    String preferIsac(String sdpDescription) {
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String isac16kRtpMap = null;
        Pattern isac16kPattern =
                Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
        // Scanning ends as soon as both an m=audio line and the ISAC rtpmap have been found,
        // whichever comes first.
        for (int i = 0;
             (i < lines.length) && (mLineIndex == -1 || isac16kRtpMap == null);
             ++i) {
            if (lines[i].startsWith("m=audio ")) {
                mLineIndex = i;
                continue;
            }
            Matcher isac16kMatcher = isac16kPattern.matcher(lines[i]);
            if (isac16kMatcher.matches()) {
                isac16kRtpMap = isac16kMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Logger.debug("No m=audio line, so can't prefer iSAC");
            return sdpDescription;
        }
        if (isac16kRtpMap == null) {
            Logger.debug("No ISAC/16000 line, so can't prefer iSAC");
            return sdpDescription;
        }
        String[] origMLineParts = lines[mLineIndex].split(" ");
        StringBuilder newMLine = new StringBuilder();
        int origPartIndex = 0;
        // Format is: m=<media> <port> <proto> <fmt> ...
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        // The old occurrence of the ISAC type is skipped below, so it appears only once, at the
        // front.
        newMLine.append(isac16kRtpMap);
        for (; origPartIndex < origMLineParts.length; ++origPartIndex) {
            if (!origMLineParts[origPartIndex].equals(isac16kRtpMap)) {
                newMLine.append(" ").append(origMLineParts[origPartIndex]);
            }
        }
        lines[mLineIndex] = newMLine.toString();
        StringBuilder newSdpDescription = new StringBuilder();
        // Every line, including the last, is terminated with CRLF again.
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Only the speakerphone is switched here, and the mode is left alone. The icon is always
     * refreshed, so speakerButton must exist before the first call.
     */
    void setSpeakerMode(boolean z) {
        if (z) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        updateSpeakerIcon();
    }

    /**
     * Both icons read the current state back from AudioManager, so they show the device setting
     * and not a stored flag.
     */
    private void updateMuteIcon() {
        muteButton.setImageResource(audioManager.isMicrophoneMute() ? R.drawable.voice_mute : R.drawable.voice_unmute);
    }

    private void updateSpeakerIcon() {
        speakerButton.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.voice_speakeron : R.drawable.voice_speakeroff);
    }

    /**
     * Flips the device-wide microphone mute, then redraws the icon.
     */
    final void toggleMute() {
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        } else {
            audioManager.setMicrophoneMute(true);
        }
        updateMuteIcon();
    }

    /**
     * Routes through setSpeakerMode so that the icon follows the change.
     */
    final void toggleSpeaker() {
        if (audioManager.isSpeakerphoneOn()) {
            setSpeakerMode(false);
        } else {
            setSpeakerMode(true);
        }
    }

    /**
     * Only these four ids become Messages on messageHandler; any other id is dropped.
     */
    @Override
    public void dispatch(int id, int arg1, int arg2, Object object) {
        switch (id) {
            case 161153028:
            case 161153029:
            case 161153040:
            case 161153041:
                Message msg = new Message();
                msg.what = id;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = object;
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the factory, the peer connection, the data-channel probe, a delayed stats check and
     * an audio-only local stream. Then, for the initiator only, it starts the call; session and
     * callStarter must already be set by onCreate.
     */
    @Override
    public void onIceServers(List<PeerConnection.IceServer> iceServers) {
        factory = new PeerConnectionFactory();
        MediaConstraints constraints = session.createConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        peerConnection = factory.createPeerConnection(iceServers, constraints, peerObserver);
        checkDataChannel(peerConnection);
        // Posted on messageHandler, so onDestroy's removeCallbacksAndMessages cancels it if the
        // screen closes within the 10000 ms.
        messageHandler.postDelayed(new StatsCheckRunnable(this, peerConnection), 10000);
        CustomToast.makeText(this, getResources().getString(R.string.p2p_voice_connection_ing));
        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        if (session.getAudioConstraints() != null) {
            stream.addTrack(factory.createAudioTrack("ARDAMSa0",
                    factory.createAudioSource(session.getAudioConstraints())));
        }
        // The stream is attached before callStarter runs, so the audio track is on the connection
        // when the call starts.
        peerConnection.addStream(stream, new MediaConstraints());
        if (session.isInitiator()) {
            callStarter.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored during a call.
    }

    /**
     * Built in onCreate, which has to run before onIceServers starts it.
     */
    CallStarter callStarter;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point displaySize = new Point();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(displaySize);
        setContentView(R.layout.activity_snc_voice_talking);
        // Fetched early because setSpeakerMode and the icon updates further down use it.
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        callStarter = new CallStarter(this);
        Intent intent = getIntent();
        initiator = intent.getBooleanExtra("initiator", false);
        udpp2pId = intent.getStringExtra("udpp2p_id");
        // voiceonly defaults to true when the extra is missing, which requests no incoming video.
        voiceOnly = intent.getBooleanExtra("voiceonly", true);
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (voiceOnly) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        } else {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        session.configure(initiator, udpp2pId, voiceOnly);
        // Registered before the friend check, so the listener is added even when the screen closes
        // right away. onDestroy removes it.
        SNSManager.getInstance().addListener(this);
        // A missing friendid extra becomes -1; with no match the activity finishes before any
        // view, timer or button is set up.
        int friendId = getIntent().getIntExtra("friendid", -1);
        friend = SNSManager.getInstance().getUserById(friendId);
        if ( friend == null ) {
            finish();
            return;
        }
        TextView tv = (TextView) findViewById(R.id.chatFriendName);
        tv.setText(friend.getName());
        ImageView friendIcon = (ImageView)findViewById(R.id.chatFriendIcon);
        Bitmap bitmap = SNSManager.getInstance().getUserAvatar(friend, friend.online);
        // When no avatar bitmap is available, the online-user drawable is shown instead.
        if(bitmap != null) {
            friendIcon.setImageBitmap(bitmap);
        }
        else {
            friendIcon.setImageResource(R.drawable.main_menu_icon_user_online);
        }
        timeText = (TextView) findViewById(R.id.chatTime);
        timerHandler = new VoiceTimerHandler(this);
        timeText.setText("通话正在连接中...");
        timer = new Timer();
        elapsedSeconds = 0;
        // Ticks start one second after scheduling and repeat every second until onDestroy cancels
        // the timer.
        timer.schedule(new VoiceTimerTask(this), 1000, 1000);
        muteButton = (ImageButton) findViewById(R.id.imgMute);
        // Mute and speaker are device-wide AudioManager settings, so each call starts unmuted and
        // with the speakerphone off.
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
        muteButton.setOnClickListener(new ActionClickListener(this));
        speakerButton = (ImageButton) findViewById(R.id.imgSpeaker);
        // speakerButton is assigned on the line above because setSpeakerMode refreshes its icon.
        setSpeakerMode(false);
        speakerButton.setOnClickListener(new AltActionClickListener(this));
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new VoiceHangupClickListener(this));
        updateMuteIcon();
        updateSpeakerIcon();
        // Screen touches from the cheek are ignored while the phone is held to the ear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
    }

    @Override
    protected void onDestroy() {
        if ( messageHandler != null ) {
            // This also drops a stats check that has not run yet.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Returns at once if the call has already been closed.
        hangUp(true);
        SNSManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so headset events are received only while the
        // screen is in the foreground.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs its body at most once. The bye goes out only when needSignal is true and session is
     * still set. The call's entries are then removed from the stored p2p list, the list is saved
     * and the activity finishes, and finish in turn leads to onDestroy, whose hangUp call returns
     * early.
     */
    void hangUp(boolean needSignal) {
        synchronized (closedLock[0]) {
            if (closedLock[0]) {
                return;
            }
            closedLock[0] = true;
            // The microphone mute is device-wide, so it is cleared here and does not outlive the
            // call.
            if (audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(false);
            }
            // The peer connection is disposed before the factory that created it.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (session != null) {
                if (needSignal) {
                    sendSignal("{\"type\": \"bye\"}");
                }
                session = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            SNSManager.getInstance().sendPacket(udpp2pId, null);
            // Matching entries are removed, and i steps back after each removal because the later
            // entries shift down; a null udpp2pId removes nothing.
            for (int i = 0; i < AppConfig.getP2pInfoList().size(); i++) {
                Map item = (Map) AppConfig.getP2pInfoList().get(i);
                if ((udpp2pId != null) && (item.get("udpp2p_id").equals(udpp2pId))) {
                    AppConfig.getP2pInfoList().remove(i);
                    i--;
                }
            }
            LocalStorage.saveP2pInfo(AppConfig.getP2pInfoList());
            finish();
        }
    }
}
