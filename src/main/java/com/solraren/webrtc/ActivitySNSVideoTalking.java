/*
 * Runs a WebRTC video call with one friend. onCreate reads the call parameters from the Intent,
 * builds the views, starts a one-second timer and registers with SNSManager. onIceServers then
 * creates the factory, the peer connection and a local stream of camera and microphone tracks, and
 * the initiator starts the call through the signaling client. SNS events reach dispatch and are
 * queued on a Handler. hangUp, guarded by closedLock so it runs once, releases the WebRTC objects,
 * may send a bye signal, drops the call from the stored p2p list and finishes.
 */
package com.solraren.webrtc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class ActivitySNSVideoTalking extends Activity
        implements SnsCallback,
        IceServerListener {

    static String LOG_TAG = "ActivitySNSVideoTalking";

    PeerConnection peerConnection;
    private final PeerConnectionObserver peerObserver = new PeerConnectionObserver(this);
    final LocalSdpObserver sessionObserver = new LocalSdpObserver(this);

    private String udpp2pId;
    private boolean initiator;
    private boolean voiceOnly;
    /**
     * configure is called in onCreate; hangUp sets this to null, so the bye signal goes out at
     * most once.
     */
    CallSession session = new CallSession(this, this);

    private VideoSource videoSource;
    private boolean cameraPaused;
    LinkedList<IceCandidate> queuedCandidates = new LinkedList<>();
    LocalVideoView localView;
    AudioManager audioManager;
    SignalingClient signaler;

    private PeerConnectionFactory factory;
    private VideoRenderer.Callbacks localRenderer;
    VideoRenderer.Callbacks remoteRenderer;
    MediaConstraints sdpConstraints;
    /**
     * The single Boolean is both the closed flag and the monitor that hangUp synchronizes on; once
     * it becomes true it stays true.
     */
    final Boolean[] closedLock = {false};

    private Friend friend;
    boolean started = true;
    private Timer timer;
    TextView timeText;
    int elapsedSeconds;
    Handler timerHandler;
    private Button cancelButton;
    ImageView changeCameraButton;

    private Handler messageHandler = new VideoTalkingHandler(this);
    private BroadcastReceiver headsetReceiver = new VideoHeadsetReceiver(this);

    void sendSignal(String signal) {
        SNSManager.getInstance().sendAuth(udpp2pId, signal);
    }

    /**
     * Any exception from put is printed and swallowed, so callers carry on with the object as it
     * was.
     */
    final void putJson(JSONObject obj, String k, Object v) {
        try {
            obj.put(k, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the new connection: a data channel labeled dcLabel must report the same label back,
     * or the call ends through abortUnless. The channel is closed and disposed at once and never
     * carries data.
     */
    private void checkDataChannel(PeerConnection pc) {
        DataChannel dc = pc.createDataChannel("dcLabel", new DataChannel.Init());
        abortUnless("dcLabel".equals(dc.label()), "Unexpected label corruption?");
        dc.close();
        dc.dispose();
    }

    /**
     * With true it selects communication mode, turns the speakerphone on and raises the voice-call
     * volume to its maximum with flags 0, so no volume UI appears. With false it turns the
     * speakerphone off and switches to in-call mode.
     */
    void setSpeakerMode(boolean z) {
        if (z) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * A false condition logs the message, shows the connection-failed toast and hangs up with a
     * bye signal; a true condition does nothing.
     */
    final void abortUnless(boolean f, String s) {
        if (!f) {
            Logger.error(LOG_TAG, "abortUnless-" + f + "-" + s);
            CustomToast.makeText(this, getResources().getString(R.string.p2p_video_connection_failed));
            hangUp(true);
        }
    }

    /**
     * Moves the ISAC/16000 payload type to the front of the m=audio format list. Example: with
     * m=audio 9 RTP/SAVPF 111 103 104 and a=rtpmap:103 ISAC/16000, the m-line becomes m=audio 9
     * RTP/SAVPF 103 111 104. If either line is missing, the input is returned unchanged.
     */
    String preferIsac(String sdpDescription) {
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String isac16kRtpMap = null;
        Pattern isac16kPattern =
                Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
        // The scan stops once both lines have been seen, in either order. An m=audio line met
        // before the rtpmap is found replaces an earlier one.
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
        // After media, port and protocol, the ISAC payload type goes first, and the loop skips its
        // old position so it is not listed twice.
        newMLine.append(isac16kRtpMap);
        for (; origPartIndex < origMLineParts.length; ++origPartIndex) {
            if (!origMLineParts[origPartIndex].equals(isac16kRtpMap)) {
                newMLine.append(" ").append(origMLineParts[origPartIndex]);
            }
        }
        lines[mLineIndex] = newMLine.toString();
        StringBuilder newSdpDescription = new StringBuilder();
        // split removed the separators, so every line gets CRLF back, the last one included.
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Only these four ids are forwarded: each is copied into a Message and queued on
     * messageHandler for it to process. Any other id is ignored.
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
                // messageHandler is null after onDestroy, so late events are dropped.
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does all WebRTC setup in this order: factory, peer connection, data-channel probe, a stats
     * check posted on localView 10000 ms later, the local stream, and finally the call start for
     * the initiator. It needs session, localView, localRenderer and signaler from onCreate.
     */
    @Override
    public void onIceServers(List<PeerConnection.IceServer> iceServers) {
        factory = new PeerConnectionFactory();
        MediaConstraints constraints = session.createConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        peerConnection = factory.createPeerConnection(iceServers, constraints, peerObserver);
        checkDataChannel(peerConnection);
        Runnable r = new StatsCheckRunnable2(this, peerConnection);
        localView.postDelayed(r, 10000);
        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        // A video track is added only when there are video constraints and a camera is found;
        // otherwise the stream carries audio only.
        if (session.getVideoConstraints() != null) {
            VideoCapturer capturer = findCamera();
            if (capturer != null) {
                videoSource = factory.createVideoSource(capturer, session.getVideoConstraints());
                VideoTrack videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                // video local view
                videoTrack.addRenderer(new VideoRenderer(localRenderer));
                stream.addTrack(videoTrack);
            }
        }
        if (session.getAudioConstraints() != null) {
            stream.addTrack(factory.createAudioTrack("ARDAMSa0",
                    factory.createAudioSource(session.getAudioConstraints())));
        }
        // The stream is attached before the initiator starts the call, so the local tracks are on
        // the connection when signaling begins.
        peerConnection.addStream(stream, new MediaConstraints());
        CustomToast.makeText(this, getResources().getString(R.string.p2p_video_connection_ing));
        if (session.isInitiator()) {
            signaler.startCall();
        }
    }

    /**
     * Tries device names built from facing (front, then back), then index 0 and 1, then
     * orientation 0, 90, 180 and 270, nested in that order. It returns the first one
     * VideoCapturer.create accepts and shows its name in a toast. The first name tried is Camera
     * 0, Facing front, Orientation 0, and the sixteenth is Camera 1, Facing back, Orientation 270.
     */
    private VideoCapturer findCamera() {
        VideoCapturer capturer = null;
        String[] manufacturer = {"front", "back"};
        int[] mirror = {0, 1};
        int[] angle = {0, 90, 180, 270};
        for (String m : manufacturer) {
            for (int i : mirror) {
                for (int j : angle) {
                    String name = "Camera " + i + ", Facing " + m + ", Orientation " + j;
                    capturer = VideoCapturer.create(name);
                    if (capturer != null) {
                        CustomToast.makeText(this, "Using camera: " + name);
                        return capturer;
                    }
                }
            }
        }
        // Every name failed, so this returns null.
        return capturer;
    }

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
        display.getRealSize(displaySize);
        localView = new LocalVideoView(this, displaySize);
        VideoRendererFactory.initView(localView);
        remoteRenderer = VideoRendererFactory.createRenderer(0, 0, 100, 100);
        localRenderer = VideoRendererFactory.createRenderer(70, 5, 25, 25);
        setContentView(R.layout.activity_snc_video_talking);
        LinearLayout videoView = (LinearLayout) findViewById(R.id.videoFillCamera);
        videoView.addView(localView);
        // A missing friendid extra becomes -1. With no matching user the screen closes before the
        // listener, timer, buttons and audio manager are set up.
        int friendId = getIntent().getIntExtra("friendid", -1);
        friend = SNSManager.getInstance().getUserById(friendId);
        if ( friend == null ) {
            CustomToast.makeText(this, "好友不存在!");
            finish();
            return;
        }
        changeCameraButton = (ImageView) findViewById(R.id.videoChatChangeCamera);
        changeCameraButton.setOnClickListener(new CameraToggleListener(this));
        timeText = (TextView) findViewById(R.id.videoChatTime);
        timerHandler = new CallTimerHandler(this);
        timer = new Timer();
        elapsedSeconds = 0;
        // The first tick comes one second after scheduling, then one every second until onDestroy
        // cancels the timer.
        timer.schedule(new CallTimerTask(this), 1000, 1000);
        cancelButton = (Button) findViewById(R.id.videoChatCancelBtn);
        cancelButton.setOnClickListener(new HangupClickListener(this));
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        signaler = new SignalingClient(this);
        Intent intent = getIntent();
        initiator = intent.getBooleanExtra("initiator", false);
        udpp2pId = intent.getStringExtra("udpp2p_id");
        // voiceonly defaults to true when the extra is absent, which sets OfferToReceiveVideo to
        // false below.
        voiceOnly = intent.getBooleanExtra("voiceonly", true);
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (voiceOnly) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        } else {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        session.configure(initiator, udpp2pId, voiceOnly);
        // Removed again in onDestroy.
        SNSManager.getInstance().addListener(this);
    }

    /**
     * The handler is cleared first so that no queued SNS event runs during teardown. hangUp
     * returns at once if the call has already closed.
     */
    @Override
    protected void onDestroy() {
        if ( messageHandler != null ) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        hangUp(true);
        SNSManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Hours are shown only when nonzero. Example: 3725 gives 1:02:05 and 125 gives 02:05.
     */
    public String formatDuration(int duration) {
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
     * Camera capture stops while the screen is hidden, and cameraPaused records this so that
     * onResume restarts only a source stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        localView.onPause();
        if (videoSource != null) {
            videoSource.stop();
            cameraPaused = true;
        }
        // This is paired with the registration in onResume, so the headset receiver is active only
        // while the screen is in the foreground.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        localView.onResume();
        if (videoSource != null && cameraPaused) {
            videoSource.restart();
        }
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
     * Ends the call at most once. needSignal decides whether the peer gets a bye, and it is sent
     * only while session is still set. After the WebRTC objects are released, this call's entries
     * are removed from the stored p2p list, the list is saved and the activity finishes.
     */
    void hangUp(boolean needSignal) {
        synchronized (closedLock[0]) {
            if (closedLock[0]) {
                return;
            }
            // The flag is set before any teardown, so a later call, such as the one from
            // onDestroy, returns at the check above.
            closedLock[0] = true;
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
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            SNSManager.getInstance().sendPacket(udpp2pId, null);
            // Each entry whose udpp2p_id matches is removed, and i steps back because the
            // following entries shift down one place. A null udpp2pId removes nothing.
            for (int i = 0; i < AppConfig.getP2pInfoList().size(); i++) {
                Map item = (Map) AppConfig.getP2pInfoList().get(i);
                if ((udpp2pId != null) && (item.get("udpp2p_id").equals(udpp2pId))) {
                    AppConfig.getP2pInfoList().remove(i);
                    i--;
                }
            }
            LocalStorage.saveP2pInfo(AppConfig.getP2pInfoList());
            // finish leads to onDestroy, whose own hangUp call returns because the flag is already
            // set.
            finish();
        }
    }
}
