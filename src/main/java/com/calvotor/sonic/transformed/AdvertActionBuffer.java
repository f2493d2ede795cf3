/*
 * Queues advert commands in a fixed ring of sixteen slots and later hands them to the
 * JavaAccessorJNI advert service calls. AddAction stores a command in the next free slot, and
 * Service, given the activity, drains every unread command in the order it was added. The static
 * counters readPos and writePos are shared by both methods, and their difference is the number of
 * unread commands. While OBBFileHelper.disable_adverts is set, AddAction drops new commands and
 * Service leaves queued ones untouched.
 */
package com.calvotor.sonic.transformed;

import android.app.NativeActivity;
import android.util.Log;

//------------------------------------------------------------------
//------------------------------------------------------------------
class AdvertActionBuffer {
   
    
    private static int readPos = 0;
    private static int writePos = 0;
    /**
     * Slot indices come from masking with N_ACTION_SLOTS - 1, so this count must stay a power of
     * two.
     */
    private static final int N_ACTION_SLOTS = 16;
    private static AdvertAction actions[] = new AdvertAction[N_ACTION_SLOTS];    

    //------------------------------------------------------------------
    public static void AddAction(int action, int type, final String strArg1, final String strArg2, final String strArg3)
    {
        // While all slots hold unread actions the ring is full, and a new action is not queued.
        if(!OBBFileHelper.disable_adverts && writePos - readPos < N_ACTION_SLOTS) {
            // All slots are created together on the first queued command, so checking slot 0 is
            // enough to know the ring exists.
            if (actions[0] == null) {
                for (int i = 0; i < N_ACTION_SLOTS; ++i) {
                    actions[i] = new AdvertAction();
                }
            }

            // The counters keep growing, and only the index wraps: a writePos of 17 gives 17 & 15
            // = 1, reusing slot 1.
            int writeIndex = writePos & (N_ACTION_SLOTS - 1);            
            Log.d("Sumo", "JNI Adverts: Added action " + writePos + "[" + writeIndex + "]");

            actions[writeIndex].action = action;
            actions[writeIndex].type = type;
            actions[writeIndex].strArg1 = strArg1;
            actions[writeIndex].strArg2 = strArg2;
            actions[writeIndex].strArg3 = strArg3;
            // Bumping the counter only after every field is written means Service never sees a
            // half-filled slot.
            writePos++;
        }
    }

    //------------------------------------------------------------------
    public static void Service(NativeActivity activity)
    {
        if(!OBBFileHelper.disable_adverts)
        {
            // Runs until the read counter catches up with the write counter, so one call empties
            // the whole queue.
            while (readPos < writePos)
            {
                int readIndex = readPos & (N_ACTION_SLOTS - 1);
                Log.d("Sumo", "JNI Adverts: PROCESSING action " + readPos + "[" + readIndex + "]");
                Log.d("Sumo", "A: " + actions[readIndex].action + "\nT: " + actions[readIndex].type + "\nS: " + actions[readIndex].strArg1 + "\n");

                // Codes 0 to 6 map to service calls; any other code matches no case and is
                // skipped.
                switch (actions[readIndex].action)
                {
                case 1:
                    JavaAccessorJNI.AdServ_OnForeground();
                    break;
                case 2:
                    JavaAccessorJNI.AdServ_CancelAll(actions[readIndex].type);
                    break;
                case 3:
                    JavaAccessorJNI.AdServ_Preload(actions[readIndex].type, actions[readIndex].strArg1);
                    break;
                case 4:
                    JavaAccessorJNI.AdServ_Request(actions[readIndex].type, actions[readIndex].strArg1);
                    break;
                case 5:
                    JavaAccessorJNI.AdServ_Cancel(actions[readIndex].type, actions[readIndex].strArg1);
                    break;
                case 0:
                    Log.d("Sumo", "InitService: " + actions[readIndex].strArg1 + " : " + actions[readIndex].strArg2 + " : " + actions[readIndex].strArg3);
                    // Only the init command uses all three strings and the activity.
                    JavaAccessorJNI.AdServ_InitService(actions[readIndex].type, actions[readIndex].strArg1, actions[readIndex].strArg2, actions[readIndex].strArg3, activity);
                    break;
                case 6:
                    JavaAccessorJNI.AdServ_Log(actions[readIndex].strArg1);
                    break;
                }

                // The counter advances even when no case matched, so an unknown command is
                // consumed and not retried.
                readPos++;
            }
        }
    }
}
