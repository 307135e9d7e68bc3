package flyp.android.util.mms;

import flyp.android.enums.CommType;
import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.volley.backend.JsonParser;

import java.util.List;

/**
 * MMS helpers for comms. The server only knows "inbound mms" and "outbound mms"; the feed draws
 * lists, audio and video differently, so those comms get a client side type from their parts.
 */
public class MmsUtil {

    private static final String TAG = "MmsUtil";
    private Log log;

    public MmsUtil() {
        log = Log.getInstance();
    }

    /**
     * Sets the comm's type from its MMS parts: several parts make an MMS list, a single audio or
     * video part an MMS audio or video; a single image or text part, or none (nothing cached), the
     * plain MMS type. The direction is kept. Comms that are not MMS are returned unchanged.
     *
     * @param comm the comm, with its mms list set
     * @return the same comm
     */
    public Communication addClientSideMmsTypes(Communication comm) {
        CommType commType = comm.getCommType();
        List<Mms> mmsList = comm.getMmsList();
        if (!isMms(commType) || mmsList == null) {
            return comm;
        }

        boolean inbound = commType == CommType.INBOUND_MMS
                || commType == CommType.INBOUND_MMS_LIST
                || commType == CommType.INBOUND_MMS_AUDIO
                || commType == CommType.INBOUND_MMS_VIDEO;

        String type;
        CommType newCommType;
        if (mmsList.size() > 1) {
            type = inbound ? JsonParser.COMMUNICATION_TYPE_INBOUND_MMS_LIST : JsonParser.COMMUNICATION_TYPE_OUTBOUND_MMS_LIST;
            newCommType = inbound ? CommType.INBOUND_MMS_LIST : CommType.OUTBOUND_MMS_LIST;
        } else {
            switch (mmsList.isEmpty() ? MmsType.TEXT : mmsList.get(0).getType()) {
                case AUDIO:
                    type = inbound ? JsonParser.COMMUNICATION_TYPE_INBOUND_MMS_AUDIO : JsonParser.COMMUNICATION_TYPE_OUTBOUND_MMS_AUDIO;
                    newCommType = inbound ? CommType.INBOUND_MMS_AUDIO : CommType.OUTBOUND_MMS_AUDIO;
                    break;
                case VIDEO:
                    type = inbound ? JsonParser.COMMUNICATION_TYPE_INBOUND_MMS_VIDEO : JsonParser.COMMUNICATION_TYPE_OUTBOUND_MMS_VIDEO;
                    newCommType = inbound ? CommType.INBOUND_MMS_VIDEO : CommType.OUTBOUND_MMS_VIDEO;
                    break;
                default:
                    type = inbound ? JsonParser.INBOUND_MMS : JsonParser.OUTBOUND_MMS;
                    newCommType = inbound ? CommType.INBOUND_MMS : CommType.OUTBOUND_MMS;
                    break;
            }
        }

        // Both are set: getCommType keeps a derived value, so setting the string alone would not
        // change it.
        comm.setType(type);
        comm.setCommType(newCommType);
        log.d(TAG, "comm: " + comm.getId() + " type: " + type);
        return comm;
    }

    public boolean isMms(CommType commType) {
        if (commType == null) {
            return false;
        }
        switch (commType) {
            case INBOUND_MMS:
            case OUTBOUND_MMS:
            case INBOUND_MMS_LIST:
            case OUTBOUND_MMS_LIST:
            case INBOUND_MMS_AUDIO:
            case OUTBOUND_MMS_AUDIO:
            case INBOUND_MMS_VIDEO:
            case OUTBOUND_MMS_VIDEO:
                return true;
            default:
                return false;
        }
    }
}
