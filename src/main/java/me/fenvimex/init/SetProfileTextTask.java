package me.fenvimex.init;

/**
 * Sets the name field on the handler thread.
 */
class SetProfileTextTask implements Runnable {
    final ProfileTextCallback owner;
    final String text;

    SetProfileTextTask(ProfileTextCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.activity.nameInput.setText(text);
    }
}
