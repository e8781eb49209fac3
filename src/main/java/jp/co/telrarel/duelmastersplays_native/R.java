package jp.co.telrarel.duelmastersplays_native;

public final class R
{
	private R() {}

	public static final class string
	{
		private string() {}
		
        public static final int default_notification_channel_id = 0x7f0d0035;
        public static final int default_notification_channel_name = 0x7f0d0036;
	}
}
