/*
 * Builds a screen showing a price spinner, a block of statistics, two gauges and a summary text,
 * all read from Game.current. The statistics and spinner value are refreshed from the game when
 * the screen is built and each time it is shown. A spinner change returns to this screen as
 * message 121 inside a type-53 message. handle then posts 121 to Game.current with the spinner
 * value. Back posts message 120 to Game.current.
 */
package unnamed;

public final class InfoScreen
extends Screen {
	public Label headerLabel;
	public Label infoLabel;
	public Spinner priceSpinner;
	public Gauge upperGauge;
	public Gauge lowerGauge;

	public InfoScreen() {
		super.setTitle(StringTable.get(119));
		this.headerLabel = new Label(StringTable.get(130));
		// Spinner range comes from the two MessageBus bound keys; its start value is the current
		// price truncated to an int.
		this.priceSpinner = new Spinner(MessageBus.readInt(MessageBus.LOWER_BOUND_KEY), 1, 0, MessageBus.readInt(MessageBus.UPPER_BOUND_KEY), 1, 20, (int)Game.current.price, "$", null);
		// Changes of the spinner come back to this screen as message 121
		this.priceSpinner.changeMessage = new Message((short)53, new Object[]{this, new Message((short)121)});
		this.infoLabel = new Label("");
		this.infoLabel.padding = 20;
		this.upperGauge = new Gauge(10, MessageBus.dp(17) * 2, Game.current.upperLevel);
		this.lowerGauge = new Gauge(10, MessageBus.dp(17) * 2, Game.current.lowerLevel);
		super.add(headerLabel);
		super.add(priceSpinner);
		super.add(new Spacer(MessageBus.dp(17) / 2));
		super.add(infoLabel);
		super.add(new Spacer(MessageBus.dp(17) / 2));
		super.add(new Label(StringTable.get(164)));
		super.add(upperGauge);
		super.add(new Spacer(MessageBus.dp(17) / 2));
		super.add(new Label(StringTable.get(165)));
		super.add(lowerGauge);
		super.add(new Spacer(MessageBus.dp(17) / 2));
		super.add(new Label(StringTable.get(166)));
		super.add(new Label(Game.current.summary.getText()));
		this.updateInfo();
	}

	public final void onShow() {
		updateInfo();
		super.onShow();
	}

	public final void onPress() {
		// Forward to the focused item only if it is visible and lies within this screen
		Selectable focused = (Selectable)items.elementAt(focusIndex);
		if(focused.visible) {
			if(Geometry.intersects(x, y, width, height, focused.x, focused.y, focused.width, focused.height)) {
				focused.onPress();
			}
		}
	}

	public final void onRelease() {
		// Same visibility and bounds check as onPress, so releases reach only an item inside this
		// screen.
		Selectable focused = (Selectable)items.elementAt(focusIndex);
		if(focused.visible) {
			if(Geometry.intersects(x, y, width, height, focused.x, focused.y, focused.width, focused.height)) {
				focused.onRelease();
			}
		}
	}

	public final void onBack() {
		MessageBus.post(new Message((short)53, new Object[]{
			Game.current, new Message((short)120)
		}));
	}

	private void updateInfo() {
		// Re-syncs the spinner so a price changed elsewhere shows when the screen reopens.
		priceSpinner.setValue((int)Game.current.price);

		// Rate is a fraction shown as a truncated percent, e.g. 0.257 gives "25%"; a last amount
		// truncating to zero shows "-".
		String text = StringTable.get(167) + ": " + ((int)(Game.current.rate * 100f)) + "%\n"
			+ StringTable.get(168) + ": " + Game.current.count + "\n"
			+ StringTable.get(169) + ": $" + ((int)Game.current.totalAmount) + "\n"
			+ StringTable.get(170) + ": $" + (((int)Game.current.lastAmount) != 0 ? ("" + ((int)Game.current.lastAmount)) : "-")
		;
		infoLabel.setText(text);
	}

	public final void handle(Message message) {
		switch(message.type) {
			case 121:
				MessageBus.post(new Message((short)53, new Object[]{
					Game.current, new Message((short)121, new Integer(priceSpinner.value))
				}));
			break;

			default:
				// Other message types fall through to the Screen handler.
				super.handle(message);
		}
	}

	public final void dispose() {
		super.dispose();
		headerLabel = null;
	}
}
