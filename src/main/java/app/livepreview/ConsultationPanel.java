package app.livepreview;

import consultation.ConsultationMessage;

/**
 * The message-driven states of a consultation panel (the skin diagnosis one): each state answers
 * the acks and messages of the other side with the state that follows, and a result shown before
 * a new diagnosis can be kept aside and brought back.
 */
final class ConsultationPanel {
    private ConsultationPanel() {
    }

    interface State {
        /** The panel leaves this state (or its view goes away). */
        void onExit();

        /** The other side acknowledged a message of ours; the state to go on with. */
        State onAck(ConsultationMessage message);

        /** A message of the other side; the state to go on with. */
        State onMessage(ConsultationMessage message);
    }

    /**
     * A result kept aside while a new diagnosis runs. recoverBackup brings it back, cancelBackup
     * drops it; only the first of the two acts.
     */
    abstract static class SkinDiagBackup {
        public final Object owner;
        public boolean backupActive = true;

        SkinDiagBackup(Object owner) {
            this.owner = owner;
        }

        public abstract void onRestore();

        public abstract void onDiscard();

        public final void recoverBackup() {
            if (backupActive) {
                backupActive = false;
                onRestore();
            }
        }

        public final void cancelBackup() {
            if (backupActive) {
                backupActive = false;
                onDiscard();
            }
        }
    }
}
