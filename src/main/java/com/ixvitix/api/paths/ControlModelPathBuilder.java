package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder for simple control model paths and layer collection paths.
 */
public class ControlModelPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

	/**
	 * The "model" path element.
	 */
	public static final String MODEL_ROOT_NAME = "model";

	/**
	 * The "layers" path element.
	 */
	public static final String LAYERS_COLLECTION_NAME = "layers";

	/**
	 * The "displays" path element.
	 */
	public static final String DISPLAYS_COLLECTION_NAME ="displays";

	/**
	 * The "gpus" path element.
	 */
	public static final String GPUS_COLLECTION_NAME = "gpus";

	/**
	 * The "cue_system" path element.
	 */
	public static final String CUE_SYSTEM_NAME ="cue_system";

	/**
	 * The "canvas1" path element.
	 */
	public static final String CANVAS_NAME = "canvas1";

	/**
	 * The "monitor" path element.
	 */
	public static final String MONITOR_NAME = "monitor";

	/**
	 * The "mtc" path element.
	 */
	public static final String MTC_NAME = "mtc";

	/**
	 * The "file_watch" path element.
	 */
	public static final String FILE_WATCH_NAME = "file_watch";

	/**
	 * The "fx_info" path element.
	 */
	public static final String EFFECT_INFO_NAME = "fx_info";

	/**
	 * The "netgroups" path element.
	 */
	public static final String NETGROUPS_COLLECTION_NAME = "netgroups";

	/**
	 * The "ltcs" path element.
	 */
	public static final String LTCS_COLLECTION_NAME = "ltcs";

	/**
	 * The "timecode_generators" path element.
	 */
	public static final String TCGS_COLLECTION_NAME = "timecode_generators";

    /**
     * The "wallclock" path element.
     */
	public static final String WALLCLOCK_NAME = "wallclock";

	/**
	 * The "nets" path element.
	 */
	public static final String NETS_COLLECTION_NAME = "nets";

	/**
     * The "audio_drivers" path element.
     */
	public static final String AUDIO_DRIVERS_COLLECTION_NAME = "audio_drivers";

	/**
	 * The "vioso" path element.
	 */
	public static final String VIOSO_NAME = "vioso";

	// ---------- State

	/**
	 * The known monitor path builders.
	 */
	private MonitorPathBuilder monitor;

	/**
	 * The known MTC path builders.
	 */
	private MtcPathBuilder mtc;

	/**
	 * The known file watch path builders.
	 */
	private FileWatchPathBuilder fileWatch;

	/**
	 * The known wallclock path builders.
	 */
	private WallclockPathBuilder wallclock;

	/**
	 * The known vioso path builders.
	 */
	private ViosoPathBuilder vioso;

	/**
	 * The path to the layers collection.
	 */
	private ControlPath layersPath;

	/**
	 * The layer path builders.
	 */
	private final Map<Integer, LayerPathBuilder> layers = Collections.synchronizedMap(new HashMap<Integer, LayerPathBuilder>());

	/**
	 * The path to the displays collection.
	 */
	private ControlPath displaysPath;

	/**
	 * The dispay path builders.
	 */
	private final Map<Integer, DisplayPathBuilder> displays = Collections.synchronizedMap(new HashMap<Integer, DisplayPathBuilder>());

	/**
	 * The path to the gpus collection.
	 */
	private ControlPath gpusPath;

	/**
	 * The GPU path builders.
	 */
	private final Map<Integer, GpuPathBuilder> gpus = Collections.synchronizedMap(new HashMap<Integer, GpuPathBuilder>());

	/**
	 * The path to the netgroups collection.
	 */
	private ControlPath netgroupsPath;

	/**
	 * The netgroup path builders.
	 */
	private final Map<Integer, NetgroupPathBuilder> netgroups = Collections.synchronizedMap(new HashMap<Integer, NetgroupPathBuilder>());

	/**
	 * A builder for the cue system.
	 */
    private CueSystemPathBuilder cueSystem;

	/**
	 * A builder for the canvas.
	 */
    private CanvasPathBuilder canvas;

	/**
	 * A builder for the effect info.
	 */
    private EffectInfoPathBuilder effectInfo;

    /**
     * The path to the LTCs collection.
     */
    private ControlPath ltcsPath;

	/**
	 * The LTC path builders.
	 */
	private final Map<Integer, LtcPathBuilder> ltcs = Collections.synchronizedMap(new HashMap<Integer, LtcPathBuilder>());

    /**
     * The path to the TCGs collection.
     */
    private ControlPath tcgsPath;

	/**
	 * The TCG path builders.
	 */
	private final Map<Integer, TcgPathBuilder> tcgs = Collections.synchronizedMap(new HashMap<Integer, TcgPathBuilder>());

	/**
	 * The path to the nets collection.
	 */
	private ControlPath netsPath;

	/**
	 * The net path builders.
	 */
	private final Map<Integer, NetPathBuilder> nets = Collections.synchronizedMap(new HashMap<Integer, NetPathBuilder>());

	/**
     * The path to the AudioDrivers collection.
     */
	private ControlPath audioDriversPath;

	/**
     * The AudioDriver path builders.
     */
    private final Map<Integer, AudioDriverPathBuilder> audioDrivers = Collections.synchronizedMap(new HashMap<Integer, AudioDriverPathBuilder>());

    /**
     * The path to the vioso element.
     */
    private ControlPath viosoPath;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public ControlModelPathBuilder()
	{
		// With no location, the per-index and named child builders start at the top of the tree.
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location path.
	 * @param location The location relative to this builder instance
	 */
	public ControlModelPathBuilder(ControlPath location)
	{
		// The location prefixes the per-index and named child builders only. The collection paths
		// ignore it.
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the layers collection path.
	 * @return The layers collection path.
	 */
	public ControlPath getLayers()
	{
		// This collection path is built from the bare "layers" element and does not include this
		// builder's location, unlike getLayer. With a location L, the collection is "layers" while
		// layer 2 is under "L.layers⟨2⟩".
		if (this.layersPath == null)
		{
			this.layersPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(LAYERS_COLLECTION_NAME),
			});
		}

		return this.layersPath;
	}

	/**
	 * Gets the layer path for the given instance index.
	 * @param index The layer index of the path to get.
	 * @return The requested layer path.
	 */
	public LayerPathBuilder getLayer(final int index)
	{
		// The index is boxed explicitly to match the Integer key. Any int, including negative
		// values, is accepted and cached.
		LayerPathBuilder layer = this.layers.get(Integer.valueOf(index));

		// Builders are created on the first request for an index and are never removed. Repeated
		// calls with the same index return the same builder.
		if (layer == null)
		{
			// For index 3, the layer builder is rooted at this location plus one indexed "layers"
			// element carrying 3.
			layer = new LayerPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(LAYERS_COLLECTION_NAME, index),
			}));

			this.layers.put(Integer.valueOf(index), layer);
		}

		return layer;
	}

	/**
	 * Gets the displays collection path.
	 * @return The displays collection path.
	 */
	public ControlPath getDisplays()
	{
		if (this.displaysPath == null)
		{
			// Like getLayers, this path is built from "displays" alone, regardless of this
			// builder's location.
			this.displaysPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(DISPLAYS_COLLECTION_NAME),
			});
		}

		return this.displaysPath;
	}

	/**
	 * Gets the display path for the given instance index.
	 * @param index The display index of the path to get.
	 * @return The requested display path.
	 */
	public DisplayPathBuilder getDisplay(final int index)
	{
		// This is the same per-index cache as getLayer, kept in its own map so display and layer
		// indexes never collide.
		DisplayPathBuilder display = this.displays.get(Integer.valueOf(index));

		if (display == null)
		{
			// For index 0, the display builder is rooted at this location plus an indexed
			// "displays" element carrying 0.
			display = new DisplayPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(DISPLAYS_COLLECTION_NAME, index),
			}));

			this.displays.put(Integer.valueOf(index), display);
		}

		return display;
	}
	/**
	 * Gets the GPUs collection path.
	 * @return The gpus collection path.
	 */
	public ControlPath getGpus()
	{
		if (this.gpusPath == null)
		{
			// This is rooted at "gpus" alone, not under this builder's location.
			this.gpusPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(GPUS_COLLECTION_NAME),
			});
		}

		return this.gpusPath;
	}

	/**
	 * Gets the gpu path for the given instance index.
	 * @param index The gpu index of the path to get.
	 * @return The requested gpu path.
	 */
	public GpuPathBuilder getGpu(final int index)
	{
		// Each distinct GPU index stays cached once requested. No range check is made.
		GpuPathBuilder gpu = this.gpus.get(Integer.valueOf(index));

		if (gpu == null)
		{
			gpu = new GpuPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(GPUS_COLLECTION_NAME, index),
			}));

			this.gpus.put(Integer.valueOf(index), gpu);
		}

		return gpu;
	}

	/**
	 * Gets the netgroups collection path.
	 * @return The netgroups collection path.
	 */
	public ControlPath getNetgroups()
	{
		if (this.netgroupsPath == null)
		{
			// This is rooted at "netgroups" alone, not under this builder's location.
			this.netgroupsPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(NETGROUPS_COLLECTION_NAME),
			});
		}

		return this.netgroupsPath;
	}

	/**
	 * Gets the netgroup path for the given instance index.
	 * @param index The netgroup index of the path to get.
	 * @return The requested netgroup path.
	 */
	public NetgroupPathBuilder getNetgroup(final int index)
	{
		// This is cached per index in its own map, separate from the "nets" builders below.
		NetgroupPathBuilder netgroup = this.netgroups.get(Integer.valueOf(index));

		if (netgroup == null)
		{
			netgroup = new NetgroupPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(NETGROUPS_COLLECTION_NAME, index),
			}));

			this.netgroups.put(Integer.valueOf(index), netgroup);
		}

		return netgroup;
	}

	/**
	 * Gets the monitor path.
	 * @return The monitor path.
	 */
	public MonitorPathBuilder getMonitor()
	{
		// Named children such as the monitor are single objects, so a nullable field replaces an
		// index map.
		if (this.monitor == null)
		{
			this.monitor = new MonitorPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(MONITOR_NAME),
			}));
		}

		return this.monitor;
	}

	/**
	 * Gets the mtc path.
	 * @return The mtc path.
	 */
	public MtcPathBuilder getMtc()
	{
		if (this.mtc == null)
		{
			// The "mtc" element is appended below this location on the first call and reused
			// afterwards.
			this.mtc = new MtcPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(MTC_NAME),
			}));
		}

		return this.mtc;
	}

	/**
	 * Gets the file watch path.
	 * @return The file watch path.
	 */
	public FileWatchPathBuilder getFileWatch()
	{
		if (this.fileWatch == null)
		{
			// The "file_watch" element is appended below this location on the first call and
			// reused afterwards.
			this.fileWatch = new FileWatchPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(FILE_WATCH_NAME),
			}));
		}

		return this.fileWatch;
	}

	/**
	 * Gets the cue system path.
	 * @return The cue system path.
	 */
	public CueSystemPathBuilder getCueSystem()
	{
		if (this.cueSystem == null)
		{
			// The cue system builder is rooted at this location plus "cue_system". Its playback
			// paths hang below that.
			this.cueSystem = new CueSystemPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(CUE_SYSTEM_NAME),
			}));
		}

		return this.cueSystem;
	}

	/**
	 * Gets the canvas path.
	 * @return The canvas path.
	 */
	public CanvasPathBuilder getCanvas()
	{
		if (this.canvas == null)
		{
			// The element name is fixed as "canvas1", so only that one canvas can be reached
			// through this builder.
			this.canvas = new CanvasPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(CANVAS_NAME),
			}));
		}

		return this.canvas;
	}

	/**
	 * Gets the effect info path.
	 * @return The effect info path.
	 */
	public EffectInfoPathBuilder getEffectInfo()
	{
		if (this.effectInfo == null)
		{
			// The element name is "fx_info", which differs from the field and method naming of
			// "effect info".
			this.effectInfo = new EffectInfoPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(EFFECT_INFO_NAME),
			}));
		}

		return this.effectInfo;
	}
	/**
	 * Gets the LTCs collection path.
	 * @return The LTCs collection path.
	 */
	public ControlPath getLtcs()
	{
		if (this.ltcsPath == null)
		{
			// Like the other collection paths, this is rooted at "ltcs" alone, regardless of
			// location.
			this.ltcsPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(LTCS_COLLECTION_NAME),
			});
		}

		return this.ltcsPath;
	}

	/**
	 * Gets the LTC path for the given instance index.
	 * @param index The LTC index of the path to get.
	 * @return The requested LTC path.
	 */
	public LtcPathBuilder getLtc(final int index)
	{
		// LTC builders are cached per index in their own map. Any int is accepted.
		LtcPathBuilder ltc = this.ltcs.get(Integer.valueOf(index));

		if (ltc == null)
		{
			ltc = new LtcPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(LTCS_COLLECTION_NAME, index),
			}));

			this.ltcs.put(Integer.valueOf(index), ltc);
		}

		return ltc;
	}

	/**
	 * Gets the Nets collection path.
	 * @return The Nets collection path.
	 */
	public ControlPath getNets()
	{
		if (this.netsPath == null)
		{
			// This is rooted at "nets" alone, not under this builder's location.
			this.netsPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(NETS_COLLECTION_NAME),
			});
		}

		return this.netsPath;
	}

	/**
	 * Gets the Net path for the given instance index.
	 * @param index The Net index of the path to get.
	 * @return The requested Net path.
	 */
	public NetPathBuilder getNet(final int index)
	{
		NetPathBuilder net = this.nets.get(Integer.valueOf(index));

		if (net == null)
		{
			// For index 4, the net builder is rooted at this location plus an indexed "nets"
			// element carrying 4.
			net = new NetPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new IndexedControlPathElementImpl(NETS_COLLECTION_NAME, index),
			}));

			this.nets.put(Integer.valueOf(index), net);
		}

		return net;
	}

	/**
     * Gets the TCGs collection path.
     * @return The TCGs collection path.
     */
    public ControlPath getTcgs()
    {
        if (this.tcgsPath == null)
        {
            // The collection element is "timecode_generators", although fields and methods use
            // "tcg".
            this.tcgsPath = new ControlPathImpl(new ControlPathElement[] {
                    new ControlPathElementImpl(TCGS_COLLECTION_NAME),
            });
        }

        return this.tcgsPath;
    }

    /**
     * Gets the TCG path for the given instance index.
     * @param index The TCG index of the path to get.
     * @return The requested TCG path.
     */
    public TcgPathBuilder getTcg(final int index)
    {
        TcgPathBuilder tcg = this.tcgs.get(Integer.valueOf(index));

        if (tcg == null)
        {
            // For index 1, the generator builder is rooted at this location plus an indexed
            // "timecode_generators" element.
            tcg = new TcgPathBuilder(this.getLocation().append(new ControlPathElement[] {
                    new IndexedControlPathElementImpl(TCGS_COLLECTION_NAME, index),
            }));

            this.tcgs.put(Integer.valueOf(index), tcg);
        }

        return tcg;
    }

    /**
	 * Gets the wallclock path.
	 * @return The wallclock path.
	 */
	public WallclockPathBuilder getWallclock()
	{
		if (this.wallclock == null)
		{
			// Wallclock is a single named child, so it is cached in one field.
			this.wallclock = new WallclockPathBuilder(this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(WALLCLOCK_NAME),
			}));
		}

		return this.wallclock;
	}

	/**
	 * Gets the AudioDriver collection path.
	 * @return The AudioDriver collection path.
	 */
	public ControlPath getAudioDrivers()
	{
		if (this.audioDriversPath == null)
		{
			// This is rooted at "audio_drivers" alone, regardless of location.
			this.audioDriversPath = new ControlPathImpl(new ControlPathElement[] {
					new ControlPathElementImpl(AUDIO_DRIVERS_COLLECTION_NAME),
			});
		}

		return this.audioDriversPath;
	}

	/**
     * Gets the AudioDriver path for the given instance index.
     * @param index The AudioDriver index of the path to get.
     * @return The requested AudioDriver path.
     */
    public AudioDriverPathBuilder getAudioDriver(final int index)
    {
        AudioDriverPathBuilder audioDriver = this.audioDrivers.get(Integer.valueOf(index));

        if (audioDriver == null)
        {
            // The driver builder's "info" and channel paths hang below this indexed
            // "audio_drivers" element for this index.
            audioDriver = new AudioDriverPathBuilder(this.getLocation().append( new ControlPathElement[] {
                new IndexedControlPathElementImpl(AUDIO_DRIVERS_COLLECTION_NAME, index),
            }));

            this.audioDrivers.put(Integer.valueOf(index), audioDriver);
        }

        return audioDriver;
    }

    /**
     * Gets the vioso path.
     * @return The vioso path.
     */
    public ViosoPathBuilder getVioso()
    {
        if (this.vioso == null)
        {
            // This path sits directly under this builder's location. It is a different path from
            // the vioso builder under the canvas.
            this.vioso = new ViosoPathBuilder(this.getLocation().append( new ControlPathElement[] {
                    new ControlPathElementImpl(VIOSO_NAME),
            }));
        }

        return this.vioso;
    }
}
