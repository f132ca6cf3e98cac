/*
 * Drives a BLE test screen where eight buttons send control and query commands to a device found
 * by its advertised name. The flow runs from the scan callback to connectDevice, then
 * connectCallback, then initGattServices, which hands the write characteristic to SendQueue and
 * enables notifications on the notify characteristic. Each tap builds a frame through
 * CommandFactory and sends it through the SendQueue singleton, with this activity as its callback.
 * Replies arrive through notifyCallback, are decoded by ResponseParser and end in handleResponse,
 * which shows a toast and closes the screen. device, writeCharacteristic and bleSupported are the
 * shared state that gates each step.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.blu.BleManager;
import trip.lebian.com.frogtrip.blu.model.BleCommand;
import trip.lebian.com.frogtrip.blu.model.CommandResult;
import trip.lebian.com.frogtrip.blu.listener.ConnectCallback;
import trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback;
import trip.lebian.com.frogtrip.blu.listener.scan.ScanCallback;
import trip.lebian.com.frogtrip.blu.callback.ReceiveCallback;
import trip.lebian.com.frogtrip.blu.callback.SendCallback;
import trip.lebian.com.frogtrip.blu.error.BleException;
import trip.lebian.com.frogtrip.blu.util.BluetoothUtil;
import trip.lebian.com.frogtrip.blu.util.BluLog;
import trip.lebian.com.frogtrip.blu.util.UuidUtil;
import trip.lebian.com.frogtrip.blu.model.BluetoothLeDevice;
import trip.lebian.com.frogtrip.blu.protocol.ControlCommand;
import trip.lebian.com.frogtrip.blu.protocol.MessageType;
import trip.lebian.com.frogtrip.blu.send.CommandFactory;
import trip.lebian.com.frogtrip.blu.send.ResponseParser;
import trip.lebian.com.frogtrip.blu.send.SendQueue;

@SuppressWarnings(value="all")
public class BluActivity extends Activity implements View.OnClickListener,SendCallback {
    protected static final String TAG = BluActivity.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Service and characteristic UUIDs are matched on the lower-cased first segment of their
     * string form. For example, "0000ffe5-0000-1000-8000-00805f9b34fb" gives "0000ffe5", which
     * contains "ffe5".
     */
    public static final String SERVICE_UUID_FFE5 = "ffe5";
    public static final String WRITE_UUID_FFE9 = "ffe9";


    /**
     * A service matching ffe5 or ffe0 is searched for characteristics: ffe9 marks the write
     * characteristic and ffe4 the notify characteristic.
     */
    public static final String SERVICE_UUID_FFE0 = "ffe0";
    public static final String NOTIFY_UUID_FFE4 = "ffe4";

    private ScanCallback scanCallback;
    /**
     * Set once in checkBleState. While it is false, sendMessage builds nothing and scanDevices
     * does nothing.
     */
    protected boolean bleSupported;
    /**
     * Assigned only in checkBleState and only when BLE is supported; otherwise it stays false.
     * onDestroy disables Bluetooth whenever it is false.
     */
    protected boolean bluetoothEnabled;

    /**
     * Stays null until a scan finds the named device; connectDevice does nothing while it is null.
     */
    protected BluetoothLeDevice device;

    /**
     * Passed to BleManager.setScanTimeout before every scan.
     */
    private int scanTimeout = 8000;

    private int pendingCode = -1;
    private String savedText;

    protected int retryCount = 3;

    /**
     * Set by initGattServices. Sends are skipped while it is null, even when BleManager reports a
     * connection.
     */
    public BluetoothGattCharacteristic writeCharacteristic;

    private ProgressDialog progressDialog;



    private ConnectCallback connectCallback = new ConnectCallback(){

        // Service setup runs on every successful connection, so a reconnect after onPause
        // registers the write and notify characteristics again.
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            BluLog.debug(TAG, "Connect Success!");
            if(gatt != null){
                BluLog.debug(TAG,"initGattServices");
                initGattServices(gatt.getServices());
            }
        }

        // Failures and disconnects are only logged. Reconnection happens through onResume or the
        // next send.
        @Override
        public void onConnectFailure(BleException exception) {
            BluLog.debug(TAG, "Connect Failure!");


        }

        @Override
        public void onDisconnect() {
            BluLog.debug(TAG, "Disconnect!");

        }

    };

    private NotifyCallback notifyCallback = new NotifyCallback(){

        @Override
        public void onNotify(byte[] data) {

            // Each notification is decoded by the ResponseParser singleton, which reports back
            // through the ReceiveCallback methods below. BleManager.refresh runs after each parse
            // call.
            ResponseParser.getInstance().parse(data, new ReceiveCallback(){

                @Override
                public void onDeviceReady(int state) {
                    BluLog.debug(TAG, "发送6001");
                    if (writeCharacteristic != null) {
                        // The state value from the parser seeds buildTimed, and the packet gets
                        // empty uuid and text with increase set to true. It is dropped when no
                        // write characteristic is known.
                        int random = state;
                        BleCommand packet = buildPacket("","",true,MessageType.MSG_NORMAL,CommandFactory.getInstance().buildTimed(random));
                        SendQueue.getInstance().send(packet);
                    }
                }

                @Override
                public void onStatus(int ackSeq) {
                    BluLog.debug(TAG, "取消重复发送");
                    // The ack sequence number is not used; any status reply clears SendQueue's
                    // complete queue.
                    SendQueue.getInstance().clearCompleteQueue();
                }

                @Override
                public void onResult(CommandResult commandResult, String command, int code) {
                    BluLog.debug(TAG, "回复指令解析成功");
                    // Queued messages are removed before handleResponse, which may close the
                    // screen through showResult.
                    SendQueue.getInstance().removeMessages();
                    handleResponse(commandResult,command,code);
                }
            });
            BleManager.getInstance().refresh();
        }

        @Override
        public void onFailure(BleException exception) {
            if(exception!=null){
                BluLog.debug(TAG,"notify fail:" + exception.getDescription());
            }
        }
    };


    /**
     * initScanCallback runs before checkBleState, so scanCallback is ready once an enable request
     * returns and startScan runs. SendQueue gets this activity as its callback before any tap can
     * send.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blu);

        View button1 = findViewById(R.id.btn1);
        View button2 = findViewById(R.id.btn2);
        View button3 = findViewById(R.id.btn3);
        View button4 = findViewById(R.id.btn4);
        View button5 = findViewById(R.id.btn5);
        View button6 = findViewById(R.id.btn6);
        View button7 = findViewById(R.id.btn7);
        View button8 = findViewById(R.id.btn8);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");

        SendQueue.getInstance().setCallback(this);


        initScanCallback();
        checkBleState();
    }

    private void initScanCallback(){

        // Below API 18, scanCallback stays null and startScan passes null to BleManager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            scanCallback = new ScanCallback(){

                @Override
                public void onScanTimeout() {
                    BluLog.debug(TAG, "BLE scan timeout!");

                }

                @Override
                public void onDeviceFound(BluetoothLeDevice bleDevice) {
                    if(bleDevice!=null){
                        // Only a device whose name equals this exact text is accepted; calling
                        // equals on the literal also handles a null name. The scan is stopped
                        // before the device is stored and connected.
                        if("13800000000".equals(bleDevice.getName())){

                            BluLog.debug(TAG, "BLE has found");
                            stopScan();
                            device = bleDevice;

                            connectDevice();


                        }
                    }


                }
            };

        }
    }

    @Override
    public void onClick(View view) {
        // The progress dialog shows for any click. Only showResult and onProgress dismiss it.
        progressDialog.show();
        switch (view.getId()){

            case R.id.btn1:

                // Control commands carry this fixed 16-character hex text as their value; buildCommand
                // records the frame in the parser's pending queue.
                sendMessage(ControlCommand.CONTROL_OPEN_DOOR_POWER.getValue(),"1234567891234567",MessageType.MSG_CONTROL);
                break;
            case R.id.btn2:
                sendMessage(ControlCommand.CONTROL_OPEN_DOOR.getValue(),"1234567891234567",MessageType.MSG_CONTROL);
                break;
            case R.id.btn3:

                sendMessage(ControlCommand.CONTROL_CLOSE_DOOR.getValue(),"1234567891234567",MessageType.MSG_CONTROL);
                break;
            case R.id.btn4:

                sendMessage(ControlCommand.CONTROL_CLOSE_DOOR_OUTAGE.getValue(),"1234567891234567",MessageType.MSG_CONTROL);

                break;
            case R.id.btn5:

                sendMessage(ControlCommand.CONTROL_REMOTE_LOOK_FOR_CAR.getValue(),"1234567891234567",MessageType.MSG_CONTROL);

                break;
            case R.id.btn6:

                // Query messages carry empty uuid and text; buildCommand picks the factory method
                // from the type alone.
                sendMessage(MessageType.MSG_GPS);

                break;
            case R.id.btn7:

                sendMessage(MessageType.MSG_STATE);
                break;
            case R.id.btn8:

                sendMessage(MessageType.MSG_CAR);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when returning to the screen, but only after a scan has set device.
        connectDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The link is dropped whenever the screen leaves the foreground; the next onResume or send
        // reconnects it.
        disconnectDevice();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan() {

        BleManager.getInstance().setScanTimeout(scanTimeout).startScan(scanCallback);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        BleManager.getInstance().stopScan(scanCallback);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A granted enable request starts a scan rather than a direct connect. A cancelled result
        // for any request code finishes the activity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    startScan();
                    break;

                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void connectDevice() {
        // Does nothing while device is null or a connection is up. If Bluetooth is off, the enable
        // request's result goes to onActivityResult, which scans again instead of connecting.
        if (device != null && !BleManager.getInstance().isConnected()) {
            if (BluetoothUtil.isBluetoothEnabled(this)) {
                BluLog.debug(TAG, "开始连接");
                BleManager.getInstance().connect(device, false, connectCallback);
            } else {
                BluLog.debug(TAG, "打开蓝牙");
                BluetoothUtil.enableBluetooth(this, REQUEST_ENABLE_BT);
            }
        }
    }

    private void disconnectDevice() {

        if (BleManager.getInstance().isConnected()) {
            BluLog.debug(TAG, "关闭连接");
            BleManager.getInstance().disconnect();
        }

    }

    private void checkBleState() {
        bleSupported = BluetoothUtil.isBleSupported(this);
        // When Bluetooth is already on, nothing starts scanning here. The first send with no
        // device known calls scanDevices.
        if (bleSupported) {
            bluetoothEnabled = BluetoothUtil.isBluetoothEnabled(this);
            if (!bluetoothEnabled) {
                // 打开蓝牙
                BluetoothUtil.enableBluetooth(this, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued frames are dropped so the SendQueue singleton holds no frames from this screen.
        SendQueue.getInstance().clearQueues();
        if (!bluetoothEnabled) {
            // 关闭蓝牙
            BluetoothUtil.disableBluetooth(this);
        }
    }

    private void initGattServices(final List<BluetoothGattService> services) {

        for (BluetoothGattService service : services) {
            String uuid = service.getUuid().toString();
            // Both flags reset for each service, so the loop stops early only when one service
            // supplies both characteristics. Otherwise every service is visited, and a later match
            // overwrites an earlier one.
            boolean  isNotifyEnable  =false;
            boolean   isWriteEnable = false;
            if(!UuidUtil.isEmpty(uuid) && uuid.substring(0,uuid.indexOf("-")).toLowerCase().contains(SERVICE_UUID_FFE5)
                    || uuid.substring(0,uuid.indexOf("-")).toLowerCase().contains(SERVICE_UUID_FFE0)){
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        service.getCharacteristics();
                for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if(UuidUtil.isEmpty(characteristic.getUuid().toString())){
                        continue;
                    }
                    // The characteristic UUID is cut at the position of the dash in the service
                    // UUID. In the standard 36-character form, both first dashes sit at index 8.
                    if(characteristic.getUuid().toString()
                            .substring(0, uuid.indexOf("-")).toLowerCase().contains(WRITE_UUID_FFE9)){

                        BluLog.debug("匹配成功");
                        writeCharacteristic = characteristic;
                        // SendQueue writes through this characteristic, so it has to be set before
                        // any send goes out.
                        SendQueue.getInstance().setCharacteristic(characteristic);
                        isWriteEnable = true;

                    }
                    if(characteristic.getUuid().toString()
                            .substring(0, uuid.indexOf("-")).toLowerCase().contains(NOTIFY_UUID_FFE4)){
                        BleManager.getInstance().enableNotify(characteristic, notifyCallback, false);
                        isNotifyEnable = true;
                    }
                }
            }

            if(isWriteEnable && isNotifyEnable){
                break;
            }

        }
    }



    protected synchronized void sendPacket(final BleCommand packet){

        // Only uuid, text and type are taken; sendMessage builds a fresh frame from them, so the
        // packet's own data is not sent.
        sendMessage(packet.getUuid(),packet.getText(),packet.getType());
    }


    /**
     * Fills the given packet in place and returns that same instance.
     */
    private BleCommand buildPacket(String commandUuid, String commandText, boolean increase,MessageType type,BleCommand packet){
        packet.setType(type);
        packet.setText(commandText);
        packet.setUuid(commandUuid);
        packet.setIncrease(increase);
        return packet;
    }

    protected synchronized void  sendMessage(String commandUuid, String commandText, MessageType type){

        BleCommand packet = null;
        if (bleSupported) {
            BluLog.debug(TAG, "是否支持ble:" + bleSupported);
            // The queues and parser are reset before building, because buildCommand records
            // control frames in the parser's pending list and a later reset would wipe the new
            // entry. Each send therefore drops any earlier unanswered command.
            clearSendState();
            resetKeyManager();
            packet = buildCommand(commandUuid, commandText,type);

        }

        if (packet != null) {
            // When not connected, the built packet is dropped. The call only starts a scan (no
            // device yet) or a reconnect, and the user must tap again.
            if (!BleManager.getInstance().isConnected()) {
                BluLog.debug(TAG, "BLE未连接");
                if (device == null) {
                    BluLog.debug(TAG, "重新扫描");
                    scanDevices();
                } else {
                    BluLog.debug(TAG, "重新连接");
                    connectDevice();
                }
            } else {
                BluLog.debug(TAG, "BLE已连接");
                if (writeCharacteristic != null) {
                    BluLog.debug(TAG, "发送指令");
                    // Control and query frames are sent with the extra true flag, unlike the
                    // device-ready packet.
                    SendQueue.getInstance().send(packet, true);
                }
            }
        }
    }


    protected void sendMessage(MessageType type){

        sendMessage("","",type);
    }



    private BleCommand copyPacket(BleCommand source) {
        BleCommand target = new BleCommand(source.isIncrease(), source.getData(), source.getType(), source.getText(), source.getUuid());
        return target;
    }

    private BleCommand buildCommand(String commandUuid, String commandText, MessageType type) {
        BleCommand packet = null;

        // Any other type, such as MSG_NORMAL, yields null, which sendMessage treats as nothing to
        // send.
        if (type == MessageType.MSG_CONTROL) {
            packet = buildPacket(commandUuid, commandText, false, type, CommandFactory.getInstance().buildCommand(commandUuid, commandText, ResponseParser.getInstance().getPendingCommands()));
        } else if (type == MessageType.MSG_GPS) {
            packet = buildPacket(commandUuid, commandText, false, type, CommandFactory.getInstance().buildGps());
        } else if (type == MessageType.MSG_STATE) {
            packet = buildPacket(commandUuid, commandText, false, type, CommandFactory.getInstance().buildState());
        } else if (type == MessageType.MSG_CAR) {
            packet = buildPacket(commandUuid, commandText, false, type, CommandFactory.getInstance().buildCar());
        }

        return packet;
    }

    private void showResult(int state, String msg) {

        // Codes 4 and 6 share one message, and unlisted codes show no toast. In every case the
        // dialog is dismissed and the activity finishes.
        switch (state) {
            case 0:

                Toast.makeText(getApplicationContext(),"成功",Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getApplicationContext(),"总线忙",Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(),"不支持",Toast.LENGTH_SHORT).show();
                break;
            case 4:
            case 6:
                Toast.makeText(getApplicationContext(),"无效授权",Toast.LENGTH_SHORT).show();
                break;
            case 25:
                Toast.makeText(getApplicationContext(),"ON状态不执行（开门、锁门、寻车都有",Toast.LENGTH_SHORT).show();
                break;
            case 26:
                Toast.makeText(getApplicationContext(),"原车PKE操作退出执行（仅开门有）",Toast.LENGTH_SHORT).show();
                break;
            case 27:
                Toast.makeText(getApplicationContext(),"门未关（仅锁门有）",Toast.LENGTH_SHORT).show();
                break;
            case 28:
                Toast.makeText(getApplicationContext(),"动作执行前执行失败（开门、锁门、寻车都有，出现此问题基本",Toast.LENGTH_SHORT).show();
                break;
            case 29:
                Toast.makeText(getApplicationContext(),"中控锁未锁（仅锁门有）",Toast.LENGTH_SHORT).show();
                break;
            case 30:
                Toast.makeText(getApplicationContext(),"开锁后中控锁为锁状态 (开锁门不成功)",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        progressDialog.dismiss();
        finish();

    }

    /**
     * Dismisses the dialog and shows a timeout toast, but leaves the activity open.
     */
    @Override
    public void onProgress(BleCommand command, int cmd) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(),"超时",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onReady() {

    }

    private void clearSendState() {
        SendQueue.getInstance().clearQueues();
    }

    private void resetKeyManager() {
        ResponseParser.getInstance().reset();
    }


    protected  void scanDevices() {
        // Mirrors connectDevice: with Bluetooth off it asks to enable it, and onActivityResult
        // then starts the scan.
        if (bleSupported) {
            if (BluetoothUtil.isBluetoothEnabled(this)) {
                BluLog.debug(TAG, "开始扫描");
                startScan();
            } else {
                BluetoothUtil.enableBluetooth(this, REQUEST_ENABLE_BT);
            }
        }
    }

    private void handleResponse(CommandResult result,String command,int code){

        // Only status 4 reaches showResult, which receives the parser's code as the toast state.
        // Statuses 1 to 3 and any other status leave the dialog showing.
        if(result.getStatus() == 4){
            showResult(code,command);
        }else if(result.getStatus() == 1){

        }else if(result.getStatus() == 2){

        }else if(result.getStatus() == 3){

        }
    }

}
