package com.ixvitix.api.model.media;

public interface SpxMedia extends Media {
	
	public final static String SPX_MEDIA_URL_PREFIX = "spx://";
	
	
	final static String PROPERTY_SPX_LAYERS = "spx_layers";
	/**
	 * One shared instance built from SpxLayers.all(), whose fields are all final.
	 */
	final public static SpxLayers DEFAULT_SPX_LAYERS = SpxLayers.all();
	final static String PROPERTY_PROGRAM_OR_PREVIEW = "spx_program_or_preview";
	final static ProgramOrPreview DEFAULT_SPX_PROGRAM_OR_PREVIEW = ProgramOrPreview.PROGRAM;
	final static int DEFAULT_MEDIA_WIDTH = 1920;
	final static int DEFAULT_MEDIA_HEIGHT = 1080;

	
	
	SpxLayers getSpxLayers();
	void setSpxLayers(SpxLayers layers);
	ProgramOrPreview getIsProgramOrPreview();
	void setIsProgramOrPreview(ProgramOrPreview programOrPreview);
	String getLocalIdentifier();
	
	public static enum ProgramOrPreview {
		PROGRAM(0, "program"), PREVIEW(1, "preview");
		
		private final int id;
		private final String value;
		
		private ProgramOrPreview(final int id, final String value) {
			this.id = id;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return this.value;
		}
		
		public int getId() {
			return this.id;
		}
		public long getLongId() {
			return this.id;
		}
		
		/**
		 * The highest id in use is 1, so map slot 2 stays null. valueOf(2) therefore finds null
		 * and throws, just as it does for larger ids.
		 */
		private final static int MAX_ID = 2;
		private final static ProgramOrPreview[] map;
		static {
			map = new ProgramOrPreview[MAX_ID+1];
			for (final ProgramOrPreview type : ProgramOrPreview.values()) {
				map[type.id] = type;
			}
		};
		public static ProgramOrPreview valueOf(final int id) {
			if (id <= MAX_ID && ProgramOrPreview.map[id] != null) {
				return ProgramOrPreview.map[id];
			}
			throw new IllegalArgumentException("No value with id " + Integer.toString(id));
		}
		public static ProgramOrPreview valueOf(final long id) {
			return ProgramOrPreview.valueOf((int) id);
		}
		
		/**
		 * Matches the same lowercase names that toString returns, ignoring case, so toString
		 * output parses back to the same constant.
		 */
		public static ProgramOrPreview fromString(final String value) {
			if (value.equalsIgnoreCase(ProgramOrPreview.PROGRAM.value)) {
				return ProgramOrPreview.PROGRAM;
			}
			else if (value.equalsIgnoreCase(ProgramOrPreview.PREVIEW.value)) {
				return ProgramOrPreview.PREVIEW;
			}
			else {
				throw new IllegalArgumentException("Unknown value " + value);
			}
		}
	}
	
}
