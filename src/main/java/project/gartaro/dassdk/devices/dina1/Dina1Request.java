/*
 * Decodes raw Dina1 replies into public fields and pushes scene state into the device's zone list.
 * dataToRequest checks the identifier and op code, then reads a salt reply, an authentication
 * reply or a scene-status reply. A scene-status reply shorter than its declared size is buffered,
 * not parsed. getDinaInfo walks the reply's typed entries, updates colour, dimmer and speed, flags
 * the selected scene as modified and notifies the listener. During initialisation, initSceneZone
 * records each zone's scene and queries the next one.
 */
package project.gartaro.dassdk.devices.dina1;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import project.gartaro.dassdk.devices.DeviceRequest;

public class Dina1Request extends DeviceRequest{

	public byte[] saltMessage;
	public int stateScene;

	public Dina1Request(Dina1 dina1) {
		this.dina=dina1;
	}
	public boolean valid = false;
	public byte[] opCode= new byte[2];
	public boolean isAuthentificated = false;
	public int authStatus=0;
	public long timeStampReply=0;
	public byte[] structureVersion = new byte[2];
	public int redColor=0;
	public int greenColor=0;
	public int blueColor=0;
	public int dimmerValue=0;
	public int speedValue=0;
	public short sceneNumber = 0;
	public short zoneNumber = 0;
	private Dina1 dina;
	int sizeSceneSatusReply = 0;
	boolean waitSecondPartSceneStatusReply=false;
	
	
	/**
	 * Replies under ten bytes leave every field unchanged; valid is only ever set true here, never
	 * cleared.
	 */
	public void dataToRequest(byte[] data) throws UnsupportedEncodingException {
		int i = 0;		
		if (data == null || data.length < 10) {
			return;
		}
		byte[] deviceIdFromReply = new byte[8];
		deviceIdFromReply[0] = data[0];
		deviceIdFromReply[1] = data[1];
		deviceIdFromReply[2] = data[2];
		deviceIdFromReply[3] = data[3];
		deviceIdFromReply[4] = data[4];
		deviceIdFromReply[5] = data[5];
		deviceIdFromReply[6] = data[6];
		deviceIdFromReply[7] = data[7];
		if (Arrays.equals(deviceIdFromReply, dina.deviceId)) {
			valid = true;
		}
		opCode = new byte[] { data[8], data[9] };
		if (Arrays.equals(opCode, dina.opCodeSceneStatus)) {
			if (data.length < 22) {
				return;
			}
			// The size is stored low byte first, so the bytes are swapped before the big-endian
			// read: 0x40,0x00 gives 64.
			byte[] number = new byte[] { data[21], data[20] };
			sizeSceneSatusReply = ByteBuffer.wrap(number).getShort();
			// A reply matching its declared size is parsed now; a longer one is dropped; a shorter
			// one is copied into a buffer of full size.
			if(sizeSceneSatusReply==data.length){
				getDinaInfo(data);
			}else{
				if (sizeSceneSatusReply < data.length) {
					return;
				}
				waitSecondPartSceneStatusReply=true;
				sceneStatusReply = new byte[sizeSceneSatusReply];
				for(;i<data.length;i++){
					sceneStatusReply[i]=data[i];
				}
			}
		} else if (Arrays.equals(opCode, dina.opCodeSaltMessage)) {
			// 54 bytes are needed: 10 header, 8 timestamp, 4 status, 32 salt.
			if (data.length < 54) {
				return;
			}
			ByteBuffer bb = ByteBuffer.wrap(data, 10, 8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			timeStampReply = bb.getLong();
			// Unlike the timestamp, the status is read big-endian from the first two of its four
			// bytes.
			authStatus = ByteBuffer.wrap(data, 18, 4).getShort();
			ByteBuffer bb2 = ByteBuffer.allocate(32);
			bb2.put(data, 22, bb2.capacity());
			saltMessage = bb2.array();
		} else if (Arrays.equals(opCode, dina.opCodeAuthenRequest)) {
			if (data.length < 22) {
				return;
			}
			ByteBuffer bb = ByteBuffer.wrap(data, 10, 8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			timeStampReply = bb.getLong();
			authStatus = ByteBuffer.wrap(data, 18, 4).getShort();
			// Any non-zero status leaves isAuthentificated as it was.
			if (authStatus == 0) {
				isAuthentificated = true;
			}
		}

	}
	
	byte[] sceneStatusReply = new byte[1];
	/**
	 * Clears the waiting flag first, even when the reply is then rejected as too short.
	 */
	public void getDinaInfo(byte[] data){
		
		waitSecondPartSceneStatusReply=false;
		if (data == null || data.length < 24) {
			return;
		}
		byte[] sizeBytes = new byte[] { data[21],data[20] };
		ByteBuffer wrapped = ByteBuffer.wrap(sizeBytes);
		int size = wrapped.getShort();
		byte[] idscene = new byte[] { data[23],data[22] };
		wrapped = ByteBuffer.wrap(idscene);
		int idScene = wrapped.getShort();
		if(data.length<=25){
			return;
		}
		boolean modified = false;
		// The count is a signed byte, so values above 127 are negative and no entry is parsed.
		int numberAsciiValue = data[24];
		int z=0;
		int k = 25;
		// Each entry starts with a type code followed by its value bytes
		for(;z<numberAsciiValue && data.length>k;z++){
			// Stops before an entry that would run past the end, so no index is out of bounds.
			if (k + entryLength(data[k]) > data.length) {
				break;
			}
			switch (data[k]) {
				case 0:
					// Sets sceneNumber and zoneNumber, which select the scene flagged below.
					updateSceneAndZoneFromId( idScene, data[k + 1]);
					k+=2;
				break;
				case 1:
					byte valueDim[] =  new byte[] { data[k + 2],data[k + 1]};
					// Scales 0–65535 to 0–255: raw 32768 gives 32768*255/65535 = 127.
					dimmerValue = convertByteArrayToInt(valueDim) * 255 / 65535;
					modified = true;
					k+=3;
	
					break;
				case 2:
					valueDim =  new byte[] { data[k + 2],data[k + 1]};
					wrapped = ByteBuffer.wrap(valueDim);
					// Scales 0–6000 to 0–255: raw 1000 gives 42.
					speedValue = wrapped.getShort() * 255 / 6000;
					modified = true;
					k+=3;
					
					break;
				case 3:
					// Value bytes hold blue, green, red in order, each low byte first.
					byte redByte[] =  new byte[] { data[k + 6],data[k + 5] };
					redColor = convertByteArrayToInt(redByte) * 255 / 65535;
					byte greenByte[] =  new byte[] { data[k + 4],data[k + 3] };
					greenColor = convertByteArrayToInt(greenByte)  * 255 /65535;
					byte blueByte[] =  new byte[] { data[k + 2],data[k + 1] };
					blueColor = convertByteArrayToInt(blueByte) * 255 / 65535;
					k+=7;
					modified = true;
					break;
				// Types 4 to 9 and unknown types are skipped by length without changing fields.
				case 4:
					k+=2;
				break;
				case 5:
				case 8:
				case 9:
					k+=3;
				break;
				case 6:
					k+=4;
				break;
				case 7:
					k+=5;
				break;
				default:
					k+=1;
				break;
				}
		}
		
		// Default values on a full reply mean the scene is unchanged
		if(numberAsciiValue>=0x11 && greenColor==0 && redColor==0 && blueColor==0 && dimmerValue==255 && speedValue==42){
			modified=false;
		}
		dina.zonesList.get(zoneNumber).getScenes().get(sceneNumber).isModified = modified;
		dina.listener.notifyChanges(this);
		
	}
	
	/**
	 * Every zone holding a scene with this index is handled; outside initialisation the last match
	 * sets sceneNumber and zoneNumber. State 2 selects position 0, the Off scene each Dina1Zone
	 * starts with, and clears the current index to -1.
	 */
	public void updateSceneAndZoneFromId(int sceneNumberToUpdate,int state){
		Log.i("scene Id",sceneNumberToUpdate+ " status scene"+state);
		for(int j =0;j<dina.zonesList.size();j++){
				ArrayList<Dina1Scene> scenes =dina.zonesList.get(j).getScenes();
					for(int i = 0;i<scenes.size();i++){
					if(scenes.get(i).getIndex()==sceneNumberToUpdate){
						
							int zoneId = j;
							if(dina.isInitialisation){
								initSceneZone( i,  sceneNumberToUpdate, zoneId, state);
							}
							else{
								zoneNumber= (short) zoneId;
								if(state==2){
									sceneNumber = 0;
									dina.zonesList.get(j).setCurrentSceneIndex(-1);
								}
								else{
									sceneNumber =(short) i;
									dina.zonesList.get(j).setCurrentSceneIndex(sceneNumberToUpdate);
								}	
							}
							
					}
				}
		}
	}
	/**
	 * Reaching the last scene of the last zone ends initialisation and queries zone 0's current
	 * scene; otherwise firmware below 2 queries the next scene here, or scene 1 of the next zone.
	 */
	private void initSceneZone(int i, int sceneNumberToUpdate, int zoneId, int state) {
		Log.i("dina**", zoneId+ " "+i);
		if(state!=2){
			dina.zonesList.get(zoneId).setCurrentSceneIndex(sceneNumberToUpdate);
			if(zoneId==0){
				sceneNumber =(short) i;
			}

		}
		if((zoneId==dina.zonesList.size()-1) && (dina.zonesList.get(zoneId).getScenes().size()-1)==i){
			Log.i("dina**", "in if ");
			dina.isInitialisation=false;

			// Indexes go low byte first: 300 becomes 44 and 1.
			byte[] indexScene =new byte[]{(byte) (dina.zonesList.get(0).getCurrentSceneIndex()%256),(byte) (dina.zonesList.get(0).getCurrentSceneIndex()/256)};
			dina.sendSceneStatusQuerry(indexScene);
		}
		if(dina.isInitialisation && dina.firmwareVersion<2){
			Log.i("dina**", "jdish ");
			if((i)==dina.zonesList.get(zoneId).getScenes().size()-1){
				if(dina.zonesList.get(zoneId+1).getScenes().size()>1){
					byte[] byteToSend = new byte[]{(byte) ((dina.zonesList.get(zoneId+1).getScenes().get(1).getIndex())%256),(byte) ((dina.zonesList.get(zoneId+1).getScenes().get(1).getIndex())/256)};
					dina.sendSceneStatusQuerry(byteToSend);
				}
			}
			else{
				byte[] byteToSend = new byte[]{(byte) ((dina.zonesList.get(zoneId).getScenes().get(i+1).getIndex())%256),(byte) ((dina.zonesList.get(zoneId).getScenes().get(i+1).getIndex())/256)};
				dina.sendSceneStatusQuerry(byteToSend);
			}
		}

	}
	
	
	/**
	 * Must match the step sizes in getDinaInfo's switch, since it guards each read.
	 */
	private static int entryLength(byte type) {
		switch (type) {
			case 0:
			case 4:
				return 2;
			case 1:
			case 2:
			case 5:
			case 8:
			case 9:
				return 3;
			case 6:
				return 4;
			case 7:
				return 5;
			case 3:
				return 7;
			default:
				return 1;
		}
	}
	
	/**
	 * Convert two bytes to an unsigned int.
	 * 
	 * @param number
	 *            Big-endian bytes, size = 2.
	 * @return Integer.
	 */
	private int convertByteArrayToInt(byte[] number) {
		
		// A negative short gains 65536: 0xFFFF reads -1 and returns 65535.
		Short integerPart = ByteBuffer.wrap(number).getShort();
		if(integerPart.shortValue() < 0){return integerPart.shortValue() + 65536;}
		
		return integerPart.shortValue();
	}
}
