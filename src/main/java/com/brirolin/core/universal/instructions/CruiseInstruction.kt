/*
 * Sends cruise-track commands to a connected device and turns its little-endian binary replies
 * into results passed to a Consumer. The all and ability queries share one command code and differ
 * only in a 4-byte argument of 0 or 1. Update and delete share a private builder that packs one
 * Track behind a 12-byte header and sends it under a second code, while auto and select go through
 * PtzInstruction. Each public call either sends and hands the reply to a companion handler, or
 * reports "device not connected" with code -1 at once. The track record layout is shared by the
 * encoder and the reply parser, so both must change together.
 */
package com.brirolin.core.universal.instructions

import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.CustomInputStream
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 * Holds only the facade, and every call builds its request from scratch, so an instance keeps no
 * state between calls.
 */
class CruiseInstruction(private val deviceFacade: DeviceFacade) {

	private companion object {
		private const val TAG = "CruiseInstruction_"
		/**
		 * Replies carry 4 bytes before their first field, so every field offset in the handlers
		 * adds this.
		 */
		private const val HEADER_SIZE = 4
		/**
		 * Turns an update or delete reply into a Ret; a failed Resp with a null code or message
		 * becomes -1 or "Unknown Error".
		 */
		private fun onUpdateResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
			TGLog.i(TAG, "[update][response] $resp")
			if (resp.success) {
				consumer.accept(Ret.success())
			} else {
				consumer.accept(
					Ret.error(
						resp.code ?: -1,
						resp.message ?: "Unknown Error"
					)
				)
			}
		}
		/**
		 * Parses the track-list reply, whose 12-byte head holds type, count, stay and active as
		 * shorts at offsets 4, 6, 8 and 10, with variable-length track records from offset 12. A
		 * reply shorter than 12 bytes becomes an error Resp, and a failed Resp keeps its code and
		 * message.
		 */
		private fun onAllResponse(
			consumer: Consumer<Resp<CruiseTrackResp>>,
			cruise: CruiseInstruction,
			resp: Resp<*>
		) {
			TGLog.i(TAG, "[all][response] $resp")
			if (resp.success)  {
				val dataSize = (resp.data as ByteArray?)?.size ?: 0
				if (dataSize >= CruiseTrackResp.SIZE) {
					val bytes = resp.data as ByteArray? ?: return
					TGLog.i(TAG, "[all][response] ${bytes.readable()}")
					val type = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 0)
					val count = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 2)
					val stay = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 4)
					val active = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 6)
					// toTrackType throws for any value other than 1 or 2, so such a reply raises
					// inside this handler and consumer is not called.
					val trackType = cruise.toTrackType(type.toInt())
					TGLog.i(TAG, "[all][response]  |__ count = $count")
					TGLog.i(TAG, "[all][response]  |__ type = $type (${trackType})")
					TGLog.i(TAG, "[all][response]  |__ stay = $stay")
					TGLog.i(TAG, "[all][response]  |__ active = $active")
					val trackArray = ArrayList<Track>()
					// A zero or negative count leaves the list empty but still reports success
					// with type, stay and active.
					if (count > 0) {
						TGLog.i(TAG, "[all][response]  |__ track array")
						var from = CruiseTrackResp.SIZE
						// The loop runs until count records are read or the bytes are used up,
						// whichever comes first.
						while (from < bytes.size && trackArray.size < count) {
							val nameSize = if (trackType == TrackType.BY_INDEX_NO_NAME) 0 else Track.NAME_SIZE
							val headerSize = nameSize + Track.HEADER_SIZE
							// Stops before pspCount is read when fewer than 38 bytes (named) or 6
							// bytes (unnamed) remain, which keeps that read in bounds.
							if (headerSize > bytes.size - from) {
								TGLog.i(TAG, "[all][response]    |__ incomplete record header at $from")
								break
							}
							// Record length: optional name, index, action, pspCount, then pspCount preset points
							val dataSize = Packet.byteArrayToShort_Little(bytes, from + nameSize + 4) *
								Track.PRESET_POINT_SIZE + headerSize
							// Example: a named record with pspCount 3 needs 32 + 6 + 3 * 2 = 44
							// bytes. A negative pspCount, read as a signed short, makes dataSize
							// smaller than headerSize, and a record longer than the bytes left is
							// rejected; both end parsing and keep the tracks already read.
							if (dataSize < headerSize || dataSize > bytes.size - from) {
								TGLog.i(TAG, "[all][response]    |__ invalid record length $dataSize at $from")
								break
							}
							val byteArray = ByteArray(dataSize)
							System.arraycopy(bytes, from, byteArray, 0, dataSize)
							TGLog.i(TAG, "[all][response]    |__ from $from , copy $dataSize")
							TGLog.i(TAG, "[all][response]    |__ ${byteArray.readable()}")
							// Trims the name at its first zero byte for the log line only; the
							// name stored in Track comes from the stream below.
							if (nameSize > 0 && dataSize >= Track.NAME_SIZE) {
								var index = 0
								while (index < Track.NAME_SIZE) {
									if (byteArray[index].toInt() == 0) {
										break
									}
									index++
								}
								val realName = ByteArray(index)
								System.arraycopy(byteArray, 0, realName, 0, realName.size)
								TGLog.i(TAG, "[all][response]      |__ realName ${String(realName)}")
							}
							// The stream reads the copied record in layout order: the name when
							// present, then index, action and pspCount.
							val stream = CustomInputStream.InputStream(byteArray)
							val name: String = when (trackType) {
								TrackType.BY_INDEX -> stream.getString(Track.NAME_SIZE)
								TrackType.BY_INDEX_NO_NAME -> ""
							}
							val trackIndex = stream.uShort
							val action = stream.uShort
							val pspCount = stream.uShort
							val pspArray = ArrayList<Int>()
							if (pspCount > 0) {
								// Points are read straight from the record at headerSize + i * 2
								// as signed shorts, so stored values above 32767 come back
								// negative.
								for (i in 0 until pspCount) {
									val page = Packet.byteArrayToShort_Little(
										byteArray,
										headerSize + i * Track.PRESET_POINT_SIZE
									)
									pspArray.add(page.toInt())
								}
							}
							TGLog.i(TAG, "[all][response]      |__  name = $name")
							TGLog.i(TAG, "[all][response]      |__  index = $trackIndex")
							TGLog.i(TAG, "[all][response]      |__  action = $action")
							TGLog.i(TAG, "[all][response]      |__  pspCount = $pspCount")
							TGLog.i(TAG, "[all][response]      |__  pspArray = $pspArray")
							val track = Track(
								type = trackType,
								index = trackIndex.toShort(),
								presetPointArray = pspArray,
								name = name
							)
							trackArray.add(track)
							// Advancing by each record's own length lets records with different
							// point counts follow one another.
							from += dataSize
						}
					}
					consumer.accept(
						Resp.success(
							CruiseTrackResp(
								type = trackType,
								stay = stay.toInt(),
								active = active.toInt(),
								array = trackArray
							)
						)
					)
				} else {
					val msg = "device response with illegal data size $dataSize"
					TGLog.i(TAG, "[all][response] $msg")
					consumer.accept(Resp.error(-1, msg))
				}
			} else {
				consumer.accept(
					Resp.error(
						resp.code ?: -1,
						resp.message ?: "Unknown Error"
					)
				)
			}
		}
		/**
		 * Needs at least 8 bytes, with shorts at offsets 4 (max) and 6 (type). The type goes
		 * through toTrackType, so an unknown value throws here just as in onAllResponse.
		 */
		private fun onAbilityResponse(
			consumer: Consumer<Resp<Ability>>,
			cruise: CruiseInstruction,
			resp: Resp<*>
		) {
			TGLog.i(TAG, "[ability][response] $resp")
			if (resp.success) {
				val dataSize = (resp.data as ByteArray?)?.size ?: 0
				TGLog.i(TAG, "[ability][response][success] dataSize = $dataSize")
				if (dataSize >= Ability.SIZE) {
					val bytes = resp.data as ByteArray? ?: return
					val num = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 0)
					val type = Packet.byteArrayToShort_Little(bytes, HEADER_SIZE + 2)
					val trackType = cruise.toTrackType(type.toInt())
					TGLog.i(TAG, "[ability][response] max = $num")
					TGLog.i(TAG, "[ability][response] type = $type")
					val ability = Ability(
						max = num.toInt(),
						type = trackType
					)
					TGLog.i(TAG, "[ability][response] success : $ability")
					consumer.accept(Resp.success(ability))
				} else {
					val msg = "device response with illegal data size $dataSize"
					TGLog.i(TAG, "[all][response][error] $msg")
					consumer.accept(Resp.error(-1, msg))
				}
			} else {
				consumer.accept(
					Resp.error<Ability>(
						resp.code ?: -1,
						resp.message ?: "Unknown Error"
					).also {
						TGLog.i(TAG, "[ability][response][error] $it")
					}
				)
			}
		}
		/**
		 * auto and select already receive a Ret from PtzInstruction, so their handlers only log it
		 * and forward it.
		 */
		private fun onAutoResponse(consumer: Consumer<Ret>, ret: Ret) {
			TGLog.i(TAG, "[auto][resp] ret = $ret")
			consumer.accept(ret)
		}
		private fun onSelectResponse(consumer: Consumer<Ret>, ret: Ret) {
			TGLog.i(TAG, "[select][resp] ret = $ret")
			consumer.accept(ret)
		}
	}

	/**
	 * Asks for the full track list with argument 0, and onAllResponse parses the reply. When the
	 * device is not connected, consumer is called synchronously with an error and nothing is sent.
	 */
	fun all(consumer: Consumer<Resp<CruiseTrackResp>>) {
		TGLog.i(TAG, "[all] ")
		if (deviceFacade.connected()) {
			deviceFacade.instruct
				.create(0x476)
				.data(Packet.intToByteArray_Little(0))
				.send { resp -> onAllResponse(consumer, this, resp) }
			TGLog.i(TAG, "[all] sent")
		} else {
			TGLog.i(TAG, "[all] device not connected")
			consumer.accept(Resp.error(-1, "device not connected"))
		}
	}

	/**
	 * Sends PTZ command 0x09 through a new PtzInstruction; this method makes no connected() check
	 * of its own.
	 */
	fun auto(consumer: Consumer<Ret>) {
		TGLog.i(TAG, "[auto]")
		PtzInstruction(deviceFacade).sendPtzLongCmd(
			0x09
		) { resp -> onAutoResponse(consumer, resp) }
	}

	/**
	 * Same command as all but with argument 1, and onAbilityResponse reads the reply as an
	 * Ability.
	 */
	fun ability(consumer: Consumer<Resp<Ability>>) {
		TGLog.i(TAG, "[ability] ...")
		if (deviceFacade.connected()) {
			deviceFacade.instruct
				.create(0x476)
				.data(Packet.intToByteArray_Little(1))
				.send { resp -> onAbilityResponse(consumer, this, resp) }
			TGLog.i(TAG, "[ability] Sent")
		} else {
			TGLog.i(TAG, "[ability] device not connected")
			consumer.accept(Resp.error(-1, "device not connected"))
		}
	}

	/**
	 * Sends the track's full record with the delete flag set to 1 and sequence 0, so the track's
	 * type, index and points still shape the payload.
	 */
	fun delete(
		track: Track,
		consumer: Consumer<Ret>
	) {
		update(true, track, 0, consumer)
	}

	/**
	 * Writes the track with the delete flag 0; sequence goes into the request header at offset 8.
	 */
	fun update(
		track: Track,
		sequence: Int,
		consumer: Consumer<Ret>
	) {
		update(false, track, sequence, consumer)
	}

	/**
	 * Builds the payload from little-endian shorts. The name, 32 bytes zero-padded and left out
	 * for BY_INDEX_NO_NAME, starts at 0, followed by index at nameSize, the delete flag at
	 * nameSize + 2, the point count at nameSize + 4 and the points from nameSize + 6. Example: a
	 * named track with 2 points gives a 42-byte cmdData and 54-byte dataBytes.
	 */
	private fun update(
		delete: Boolean,
		track: Track,
		sequence: Int,
		consumer: Consumer<Ret>
	) {
		TGLog.i(TAG, "[update] ...")
		TGLog.i(TAG, "[update] delete = $delete")
		TGLog.i(TAG, "[update] track = $track")
		if (deviceFacade.connected()) {
			val nameSize = if (track.type == TrackType.BY_INDEX_NO_NAME) 0 else Track.NAME_SIZE
			val cmdData = ByteArray(
				track.presetPointArray.size * Track.PRESET_POINT_SIZE + nameSize + Track.HEADER_SIZE
			)
			val indexBytes = Packet.shortToByteArray_Little(track.index)
			val deleteBytes = Packet.shortToByteArray_Little(if (delete) 1.toShort() else 0.toShort())
			val pspCountBytes =
				Packet.shortToByteArray_Little(track.presetPointArray.size.toShort())
			val pspArrayBytes =
				ByteArray(Track.PRESET_POINT_SIZE * track.presetPointArray.size)
			// Each point is cut to a Short, so values outside the Short range wrap.
			track.presetPointArray.indices.forEach { index ->
				Packet.shortToByteArray_Little(track.presetPointArray[index].toShort())
					.let { byteArray ->
						System.arraycopy(
							byteArray,
							0,
							pspArrayBytes,
							index * Track.PRESET_POINT_SIZE,
							byteArray.size
						)
					}
			}
			if (nameSize > 0) {
				val nameBytes = ByteArray(Track.NAME_SIZE)
				// An empty name goes out as 32 zero bytes. A name whose UTF-8 encoding exceeds 32
				// bytes throws IllegalArgumentException from the caller's thread before anything
				// is sent.
				if (!TextUtils.isEmpty(track.name)) {
					track.name.toByteArray().let { byteArray ->
						if (byteArray.size > Track.NAME_SIZE) {
							throw IllegalArgumentException(
								"The maximum bytes length of \"name\" is ${Track.NAME_SIZE}, which is ${byteArray.size}"
							)
						} else {
							System.arraycopy(byteArray, 0, nameBytes, 0, byteArray.size)
						}
					}
				}
				TGLog.i(TAG, "[updateInternal] nameBytes ¥${nameBytes.readable()}")
				System.arraycopy(nameBytes, 0, cmdData, 0, nameBytes.size)
			}
			System.arraycopy(indexBytes, 0, cmdData, nameSize, indexBytes.size)
			System.arraycopy(
				deleteBytes,
				0,
				cmdData,
				nameSize + 2,
				deleteBytes.size
			)
			System.arraycopy(
				pspCountBytes,
				0,
				cmdData,
				nameSize + 4,
				pspCountBytes.size
			)
			System.arraycopy(pspArrayBytes, 0, cmdData, nameSize + 6, pspArrayBytes.size)
			// 12-byte request header; each later field overwrites the upper bytes of the previous one
			val dataBytes = ByteArray(cmdData.size + 12)
			val idBytes = Packet.intToByteArray_Little(0)
			System.arraycopy(idBytes, 0, dataBytes, 0, idBytes.size)
			// Header type is 1 for BY_INDEX and 2 for BY_INDEX_NO_NAME, the same mapping that
			// toTrackType reads back.
			val typeBytes =
				Packet.intToByteArray_Little(if (track.type == TrackType.BY_INDEX_NO_NAME) 2 else 1)
			System.arraycopy(typeBytes, 0, dataBytes, 4, typeBytes.size)
			val modeBytes = Packet.intToByteArray_Little(1)
			System.arraycopy(modeBytes, 0, dataBytes, 6, modeBytes.size)
			// Because the reserved field is written at offset 10, only the low two bytes of
			// sequence remain, at offsets 8 and 9.
			val sequenceBytes = Packet.intToByteArray_Little(sequence)
			System.arraycopy(sequenceBytes, 0, dataBytes, 8, sequenceBytes.size)
			val reservedBytes = Packet.intToByteArray_Little(0)
			System.arraycopy(reservedBytes, 0, dataBytes, 10, reservedBytes.size)
			// The payload copy runs last, so it replaces anything the reserved write placed past
			// offset 11.
			System.arraycopy(
				cmdData,
				0,
				dataBytes,
				12,
				cmdData.size
			)
			deviceFacade.instruct
				.create(0x474)
				.data(dataBytes)
				.send { resp -> onUpdateResponse(consumer, resp) }
			TGLog.i(TAG, "[update] Sent.")
		} else {
			TGLog.i(TAG, "[update] device not connected")
			consumer.accept(Ret.error(-1, "device not connected"))
		}
	}

	/**
	 * Sends PTZ command 0x0A with 0 and the given index; as with auto, this method makes no
	 * connected() check.
	 */
	fun select(index: Int, consumer: Consumer<Ret>) {
		TGLog.i(TAG, "[select] index = $index")
		PtzInstruction(deviceFacade).sendPtzLongCmd(
			0x0A,
			0,
			index
		) { resp -> onSelectResponse(consumer, resp) }
	}

	/**
	 * Maps wire value 1 or 2 to a TrackType, and any other value throws IllegalArgumentException.
	 */
	private fun toTrackType(type: Int): TrackType {
		return when (type) {
			1 -> TrackType.BY_INDEX
			2 -> TrackType.BY_INDEX_NO_NAME
			else -> throw IllegalArgumentException("Unknown track type value: $type")
		}
	}

	/**
	 * Returns 40 for both track types.
	 */
	private fun getTrackDataSize(type: TrackType): Int {
		return when (type) {
			TrackType.BY_INDEX, TrackType.BY_INDEX_NO_NAME -> 40
			else -> throw IllegalArgumentException("Unknown")
		}
	}

	enum class TrackType {
		BY_INDEX,
		BY_INDEX_NO_NAME
	}

	/**
	 * SIZE is the shortest ability reply accepted: 4 header bytes plus two 2-byte fields.
	 */
	data class Ability(
		val max: Int,
		val type: TrackType
	) {
		companion object {
			const val SIZE = 8
		}
	}

	/**
	 * SIZE is the fixed head of the track-list reply, 4 header bytes plus four shorts, and records
	 * start right after it. onAllResponse always passes a non-null array.
	 */
	data class CruiseTrackResp(
		val type: TrackType,
		val stay: Int,
		val active: Int,
		val array: List<Track>?
	) {
		companion object {
			const val SIZE = 12
		}
	}

	/**
	 * HEADER_SIZE counts index, the action or delete field and the point count, and NAME_SIZE
	 * bytes come before them only for BY_INDEX. name stays empty for BY_INDEX_NO_NAME.
	 */
	data class Track(
		val type: TrackType,
		val index: Short,
		val presetPointArray: List<Int>,
		val name: String = ""
	) {
		companion object {
			const val HEADER_SIZE = 6
			const val NAME_SIZE = 32
			const val PRESET_POINT_SIZE = 2
		}

	}

}
