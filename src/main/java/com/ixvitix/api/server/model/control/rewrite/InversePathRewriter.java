/*
 * Turns a client control path into a flatter server path by folding collection indices into
 * element names, so a zero-based index 0 becomes a one-based suffix such as "layer1". rewrite
 * optionally strips the leading element and prepends a fixed "inverseModel" root. It then chooses
 * a helper from the name of element 0, and sometimes element 1. Each helper appends its output to
 * one shared list and returns true, or throws ControlModelException when a needed index or
 * sub-element is absent. Helpers that return false have appended nothing, so rewrite can then copy
 * the path unchanged without duplicating elements.
 */
package com.ixvitix.api.server.model.control.rewrite;

import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriteRule;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewriter for inverse process mappings. Rewrites model aware client paths to simplified server paths.
 */
public class InversePathRewriter implements ControlPathRewriteRule
{
	private static final Logger log = LoggerFactory.getLogger(InversePathRewriter.class);
	private static final String ROOT="inverseModel";

	/**
	 * One shared instance, built once per rewriter, is placed at the head of every rooted result.
	 */
	private final ControlPathElementImpl rewriteRoot=new ControlPathElementImpl(ROOT);
	/**
	 * Non-final and changeable through setRooted, so the same rewriter can switch between rooted
	 * and unrooted output between calls.
	 */
	private boolean rooted;

	public InversePathRewriter()
	{
		// Rooted is the default: the incoming path's first element is skipped and the output
		// starts with inverseModel.
		this(true);
	}

	public InversePathRewriter(boolean rooted)
	{
		this.rooted=rooted;
	}

	/**
	 * @return the rooted
	 */
	public boolean isRooted()
	{
		return rooted;
	}

	/**
	 * @param rooted the rooted to set
	 */
	public void setRooted(boolean rooted)
	{
		this.rooted=rooted;
	}


	@Override
	public ControlPath rewrite(ControlPath original)
	{
		ControlPath path;
		if (rooted)
		{
			// In rooted mode every index below refers to this subpath, so position 0 here is
			// position 1 of the original path.
			path=original.getSubpath(1);
		}
		else
		{
			path=original;
		}

		// 10 is only the initial capacity; longer paths simply grow the list.
		List<ControlPathElement> elements=new ArrayList<ControlPathElement>(10);

		if (rooted)
		{
			// The root goes in before any helper appends, so helper output always follows it.
			elements.add(rewriteRoot);
		}

		// A path of length zero skips all dispatch and yields just the root when rooted, or an
		// empty path otherwise.
		int length = path.getLength();

		boolean rewritten=false;

		if (length > 0)
		{
			ControlPathElement objectElement = path.getPathElement(0);
			String objectElementString = objectElement.getStringPath();

			// Element 0 is matched by prefix on its string form. Element 1 is matched by prefix on
			// its node name, so for example "sources" still reaches rewritePlayback.
			if (objectElementString.startsWith("audio_drivers"))
			{
				if (length>1)
				{
					String subElementString=path.getPathElement(1).getNodeName();
					if (subElementString.startsWith("channels"))
					{
						// Any other sub-element, or a bare driver path, falls back to the generic
						// "audio_driver" prefix. For example, index 0 gives audio_driver1 followed
						// by the remaining elements.
						rewritten=rewriteAudioDriverChannel(path, length, elements);
					}
					else
					{
						rewritten=rewriteGeneric("audio_driver", path, length, elements);
					}
				}
				else
				{
					rewritten=rewriteGeneric("audio_driver", path, length, elements);
				}
			}
			else if (objectElementString.startsWith("layers"))
			{
				if (length>1)
				{
					String subElementString=path.getPathElement(1).getNodeName();
					if (subElementString.startsWith("source"))
					{
						rewritten=rewritePlayback(path, length, elements);
					}
					else if (subElementString.startsWith("audio"))
					{
						rewritten=rewriteAudio(path, length, elements);
					}
					else if (subElementString.startsWith("timing"))
					{
						rewritten=rewriteTiming(path, length, elements);
					}
					else if (subElementString.startsWith("effects"))
					{
						rewritten=rewriteLayerEffects(path, length, elements);
					}
					else
					{
						// A layer path whose second element matches none of the prefixes above
						// keeps all its trailing elements under a renamed "layerN" head.
						rewritten=rewriteLayer(path, length, elements);
					}
				}
				else
				{
					rewritten=rewriteLayer(path, length, elements);
				}
			}
			else if (objectElementString.startsWith("gpus"))
			{
				rewritten=rewriteGpu(path,length,elements);
			}
			else if (objectElementString.startsWith("displays"))
			{
				rewritten=rewriteDisplay(path,length,elements);
			}
			else if (objectElementString.startsWith("cue_system"))
			{
				rewritten=rewriteCueSystem(path,length,elements);
			}
			else if ("canvas1".equals(objectElementString))
			{
				// canvas1 and fx_info need an exact match on the whole string form, unlike the
				// prefix checks on the other branches.
				rewritten=rewriteCanvas(path,length,elements);
			}
			else if ("fx_info".equals(objectElementString))
			{
				rewritten=rewriteFxInfo(path,length,elements);
			}
			else if (objectElementString.startsWith("netgroups"))
			{
				// For example, nets with index 0 followed by x becomes net1/x, and ltcs with index
				// 2 becomes ltc3.
				rewritten=rewriteGeneric("netgroup", path, length, elements);
			}
			else if (objectElementString.startsWith("ltcs"))
			{
				rewritten=rewriteGeneric("ltc", path, length, elements);
			}
			else if (objectElementString.startsWith("timecode_generators"))
			{
				rewritten=rewriteGeneric("tcg", path, length, elements);
			}
			else if (objectElementString.startsWith("nets"))
			{
				rewritten=rewriteGeneric("net", path, length, elements);
			}

			// Reached when no branch matched, or when rewriteFxInfo, rewriteCueSystem or
			// rewriteCanvas declined. Neither case has appended anything, so the path is copied
			// element for element after the optional root.
			if (!rewritten)
			{
				for (int i=0;i<length;i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
		}

		return new ControlPathImpl(elements);
	}

	/**
	 * Returns -1 for any element that is not an IndexedControlPathElement. An indexed element that
	 * itself reports -1 is therefore treated as unindexed too.
	 */
	private int getControlPathElementIndex(ControlPathElement element)
	{
		if (element instanceof IndexedControlPathElement)
		{
			return ((IndexedControlPathElement) element).getIndex();
		}
		return -1;
	}

	private boolean rewriteLayer(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			// Index 2 becomes "layer3". Every element after the layer element is kept unchanged.
			elements.add(new ControlPathElementImpl("layer" + (index+1)));

			if (length > 1)
			{
				for (int i=1;i<length;i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewritePlayback(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			// The layer element itself is never emitted here. With index 0 followed by source and
			// then x, the result is source1/x. A second element that merely starts with "source"
			// is kept as is, still without a layer element.
			if (length > 1)
			{
				ControlPathElement controlElement=path.getPathElement(1);
				String controlElementString=controlElement.getNodeName();
				if ("source".equals(controlElementString))
				{
					//rewrite source path to indexed server source
					elements.add(new ControlPathElementImpl("source"+(index+1)));
				}
				else
				{
					elements.add(controlElement);
				}

				for (int i=2;i<length;i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteAudio(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			if (length > 1)
			{
				ControlPathElement controlElement=path.getPathElement(1);
				String controlElementString=controlElement.getNodeName();
				// This is an exact match, even though the caller only checked a prefix. Layer
				// index 1 followed by audio and then x gives audio2/x. Any other name is copied
				// unchanged and the layer is dropped.
				if ("audio".equals(controlElementString))
				{
					//rewrite audio path to indexed server audio
					elements.add(new ControlPathElementImpl("audio"+(index+1)));
				}
				else
				{
					elements.add(controlElement);
				}

				if (length>2)
				{
					for (int i=2;i<length;i++)
					{
						elements.add(path.getPathElement(i));
					}
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	/**
	 * When element 1's node name is "channels", driver index 0 with channel index 3 becomes
	 * audio_driver1 / channel4. An unindexed element 1 throws before the name is checked.
	 */
	private boolean rewriteAudioDriverChannel(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int driverIndex = getControlPathElementIndex(path.getPathElement(0));
		if (driverIndex != -1)
		{
			if (length > 1)
			{
				ControlPathElement controlElement=path.getPathElement(1);
				String subElementString=controlElement.getNodeName();
				// Both assignments read the node name of the same element 1, so the second leaves
				// the value unchanged.
				subElementString=path.getPathElement(1).getNodeName();

				int channelIndex = getControlPathElementIndex(path.getPathElement(1));

				// A channels element without an index throws before its name is compared.
				if (channelIndex == -1)
				{
					throw new ControlModelException("No server path exist for "+path.getPathString());
				}

				if ("channels".equals(subElementString))
				{
					//rewrite channel path to indexed driver and channel
					elements.add(new ControlPathElementImpl("audio_driver"+(driverIndex+1)));
					elements.add(new ControlPathElementImpl("channel"+(channelIndex+1)));
				}
				else
				{
					// Reached when the node name starts with "channels" but is not exactly that.
					// The element is copied unchanged and no driver element is emitted.
					elements.add(controlElement);
				}

				if (length>2)
				{
					for (int i=2;i<length;i++)
					{
						elements.add(path.getPathElement(i));
					}
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteTiming(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			if (length > 1)
			{
				ControlPathElement controlElement=path.getPathElement(1);
				String controlElementString=controlElement.getNodeName();
				// Timing moves under the canvas. Layer index 1 followed by timing and then x
				// becomes canvas1/layer2/x. The same layer number that rewriteLayer would produce
				// becomes a child of canvas1.
				if ("timing".equals(controlElementString))
				{
					//rewrite timing path to canvas timing
					elements.add(new ControlPathElementImpl("canvas1"));
					elements.add(new ControlPathElementImpl("layer"+(index+1)));
				}
				else
				{
					elements.add(controlElement);
				}

				for (int i=2; i<length; i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for " + path.getPathString());
	}

	private boolean rewriteGpu(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			// The gpu element is added before element 1 is examined, so a later throw leaves a
			// partly filled list. The exception still discards the result.
			elements.add(new ControlPathElementImpl("gpu"+(index+1)));

			if (length>1)
			{
				ControlPathElement controlElement=path.getPathElement(1);

				String controlElementString=controlElement.getStringPath();
				if (controlElementString.startsWith("displays"))
				{
					// The layer's index variable is reused for the display index. gpus index 0,
					// then displays index 1, then x becomes gpu1/display2/x.
					index = getControlPathElementIndex(controlElement);
					if (index != -1)
					{
						elements.add(new ControlPathElementImpl("display"+(index+1)));

						for (int i=2;i<length;i++)
						{
							elements.add(path.getPathElement(i));
						}
					}
					else
					{
						throw new ControlModelException("No server path exist for " + path.getPathString());
					}
				}
				else
				{
					// Any non-display child is appended unchanged under the renamed gpu element.
					for (int i=1;i<length;i++)
					{
						elements.add(path.getPathElement(i));
					}
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteDisplay(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			//all display are part of the canvas
			if (length>1)
			{
				elements.add(new ControlPathElementImpl("canvas1"));

				ControlPathElement controlElement=path.getPathElement(1);
				String controlElementString=controlElement.getStringPath();
				if ("color".equals(controlElementString))
				{
					// The display index moves onto the property name, under canvas1. displays
					// index 2, then warp, then x becomes canvas1/warp3/x. Each property below
					// follows the same pattern and is matched exactly on its string form.
					elements.add(new ControlPathElementImpl("color"+(index+1)));
				}
				else if ("warp".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("warp"+(index+1)));
				}
				else if ("blending".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("blending"+(index+1)));
				}
				else if ("keystone".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("keystone"+(index+1)));
				}
				else if ("position".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("position"+(index+1)));
				}
				else if ("projection".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("projection"+(index+1)));
				}
				else if ("grouping".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("grouping"+(index+1)));
				}
				else if ("cropping".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("cropping"+(index+1)));
				}
				else if ("resolution".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("resolution"+(index+1)));
				}
				else if ("info".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("info"+(index+1)));
				}
				else if ("vioso".equals(controlElementString))
				{
					elements.add(new ControlPathElementImpl("vioso"+(index+1)));
				}
				else
				{
					throw new ControlModelException("No server path exist for "+path.getPathString());
				}

				// Elements after the property element are appended unchanged.
				for (int i=2;i<length;i++)
				{
					elements.add(path.getPathElement(i));
				}
				return true;
			}
			throw new ControlModelException("No server path exist for "+path.getPathString());
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteFxInfo(ControlPath path, int length, List<ControlPathElement> elements)
	{
		// Returns false with nothing appended if there is no second element or it does not start
		// with "libraries". rewrite then copies the fx_info path unchanged.
		if (length > 1)
		{
			ControlPathElement fxInfoElement = path.getPathElement(1);
			String fxInfoElementString = fxInfoElement.getStringPath();
			if (fxInfoElementString.startsWith("libraries"))
			{
				int libraryIndex = getControlPathElementIndex(fxInfoElement);
				if (libraryIndex != -1)
				{
					// fx_info is re-emitted as a fixed element before the library part, because
					// the helper below only appends what follows it.
					elements.add(new ControlPathElementImpl("fx_info"));
					rewriteFxInfoLibrary(libraryIndex, path, length, elements);
					return true;
				}
				throw new ControlModelException("No server path exist for " + path.getPathString());
			}
		}
		return false;
	}

	private void rewriteFxInfoLibrary(int libraryIndex, ControlPath path, int length, List<ControlPathElement> elements)
	{
		// With libraries index 1 and effects index 4 the output is fx_2_5 followed by the rest. If
		// element 2 is anything else, the output is fx_library_2 followed by element 2 onward.
		// With no element 2 it is fx_library_2 alone.
		if (length > 2)
		{
			ControlPathElement libraryElement = path.getPathElement(2);
			String libraryElementString = libraryElement.getStringPath();
			if (libraryElementString.startsWith("effects"))
			{
				int slotIndex = getControlPathElementIndex(libraryElement);
				if (slotIndex != -1)
				{
					// Library and slot are merged into one element, so elements 1 and 2 of the
					// input produce a single output element.
					elements.add(new ControlPathElementImpl("fx_" + (libraryIndex + 1) + "_" + (slotIndex + 1)));
					for (int i = 3; i < length; i++)
					{
						elements.add(path.getPathElement(i));
					}
				}
				else
				{
					throw new ControlModelException("No server path exist for " + path.getPathString());
				}
			}
			else
			{
				elements.add(new ControlPathElementImpl("fx_library_" + (libraryIndex + 1)));
				for (int i = 2; i < length; i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
		}
		else
		{
			//add only library
			elements.add(new ControlPathElementImpl("fx_library_"+(libraryIndex+1)));
		}
	}

	private boolean rewriteLayerEffects(ControlPath path, int length, List<ControlPathElement> elements)
	{
		int layerIndex = getControlPathElementIndex(path.getPathElement(0));
		if (layerIndex != -1)
		{
			if (length > 1)
			{
				ControlPathElement controlFxElement = path.getPathElement(1);
				String controlElementString = controlFxElement.getStringPath();
				// The caller only reaches this with a second element starting with "effects", so
				// the else branch below throws only if this string-form check disagrees with that
				// node-name check.
				if (controlElementString.startsWith("effects"))
				{
					int fxIndex = getControlPathElementIndex(controlFxElement);
					if (fxIndex != -1)
					{
						// Layer index 0 with effect index 2 becomes fx_l1_fx3, followed by a
						// literal "fx" element and then the remaining elements unchanged.
						String generalEffectPath="fx_l"+(layerIndex+1)+"_fx"+(fxIndex+1);
						elements.add(new ControlPathElementImpl(generalEffectPath));
						elements.add(new ControlPathElementImpl("fx"));

						for (int i = 2; i < length; i++)
						{
							elements.add(path.getPathElement(i));
						}
					}
					else
					{
						throw new ControlModelException("No server path exist for "+path.getPathString());
					}
				}
				else
				{
					throw new ControlModelException("No server path exist for "+path.getPathString());
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteCueSystem(ControlPath path, int length, List<ControlPathElement> elements)
	{
		// Unlike rewriteFxInfo and rewriteCanvas, a cue_system path with no second element throws
		// instead of being copied. A second element matching neither playback prefix returns false
		// and is copied unchanged.
		if (length > 1)
		{
			ControlPathElement controlElement=path.getPathElement(1);
			String controlElementString=controlElement.getStringPath();
			if (controlElementString.startsWith("cue_playbacks"))
			{
				int index = getControlPathElementIndex(controlElement);
				if (index != -1)
				{
					// The cue_system element is dropped. A cue_playbacks element with index 3,
					// followed by x, becomes cue4/x.
					elements.add(new ControlPathElementImpl("cue" + (index+1)));

					if (length > 2)
					{
						for (int i = 2; i < length; i++)
						{
							elements.add(path.getPathElement(i));
						}
					}
				}
				else
				{
					throw new ControlModelException("No server path exist for "+path.getPathString());
				}
				return true;
			}
			else if (controlElementString.startsWith("stack_playbacks"))
			{
				int index = getControlPathElementIndex(controlElement);
				if (index != -1)
				{
					// The stack rule works the same way: stack_playbacks index 0 gives stack1
					// followed by the remaining elements.
					elements.add(new ControlPathElementImpl("stack" + (index+1)));

					if (length > 2)
					{
						for (int i = 2; i < length; i++)
						{
							elements.add(path.getPathElement(i));
						}
					}
				}
				else
				{
					throw new ControlModelException("No server path exist for "+path.getPathString());
				}
				return true;
			}
			return false;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}

	private boolean rewriteCanvas(ControlPath path, int length, List<ControlPathElement> elements)
	{
		if (length > 1)
		{
			ControlPathElement firstElement = path.getPathElement(1);
			String firstElementString = firstElement.getStringPath();
			// Only test_images under the canvas is rewritten. Any other child returns false, so
			// the canvas1 path is copied unchanged.
			if ("test_images".equals(firstElementString))
			{
				if (length > 2)
				{
					ControlPathElement secondElement = path.getPathElement(2);
					String secondElementString = secondElement.getStringPath();
					// The fixed name config becomes test_config and skips the category lookup. It
					// is checked first, so a category with that name could never be reached.
					if ("config".equals(secondElementString))
					{
						// rewrite test image config path to the server test image path
						elements.add(new ControlPathElementImpl("canvas1"));
						elements.add(new ControlPathElementImpl("test_" + secondElementString));
						for (int i = 3; i < length; i++)
						{
							elements.add(path.getPathElement(i));
						}
					}
					else
					{
						// check if path leads into a category or to a test image
						TestImageCategoryMap testImageCategoryMap = TestImageCategoryMap.getInstance();
						// Category names occupy the same position as direct image names. The map
						// decides which reading applies, and a category path is one element
						// longer.
						boolean categorized = testImageCategoryMap.isCategory(secondElementString);
						if (categorized)
						{
							// path targets sub element of category, image can only be at element 4
							if (length > 3)
							{
								ControlPathElement thirdElement = path.getPathElement(3);
								String thirdElementString = thirdElement.getStringPath();
								// check if test image is consistent in category path
								String category = testImageCategoryMap.getCategoryForImage(thirdElementString);
								// The image's category must equal the category named in the path.
								// canvas1/test_images/<cat>/<img>/x becomes canvas1/test_<img>/x,
								// and the category element disappears. An image listed under
								// another category, or under none, throws.
								if (category != null && category.equals(secondElementString))
								{
									// rewrite image path to the server test image path
									elements.add(new ControlPathElementImpl("canvas1"));
									elements.add(new ControlPathElementImpl("test_" + thirdElementString));
									for (int i = 4; i < length; i++)
									{
										elements.add(path.getPathElement(i));
									}
								}
								else
								{
									throw new ControlModelException("No server path exist for " + path.getPathString());
								}
							}
							else
							{
								// A path that stops at a category names no image and throws.
								throw new ControlModelException("No server path exist for " + path.getPathString());
							}
						}
						else
						{
							// rewrite image path to the server test image path
							elements.add(new ControlPathElementImpl("canvas1"));
							// An uncategorized name is treated as an image directly:
							// canvas1/test_images/<img>/x becomes canvas1/test_<img>/x.
							elements.add(new ControlPathElementImpl("test_" + secondElementString));
							for (int i = 3; i < length; i++)
							{
								elements.add(path.getPathElement(i));
							}
						}
					}
				}
				else
				{
					// A bare canvas1/test_images path throws; it does not fall back to a copy.
					throw new ControlModelException("No server path exist for " + path.getPathString());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Shared by the networking, timecode and audio-driver branches. The prefix plus the one-based
	 * index replaces element 0, and the other elements are kept, so ltcs index 0 becomes ltc1. An
	 * unindexed element 0 throws.
	 */
	private boolean rewriteGeneric(String prefix, ControlPath path, int length, List<ControlPathElement> elements)
	{
		int index = getControlPathElementIndex(path.getPathElement(0));
		if (index != -1)
		{
			elements.add(new ControlPathElementImpl(prefix+(index+1)));

			if (length > 1)
			{
				for (int i=1;i<length;i++)
				{
					elements.add(path.getPathElement(i));
				}
			}
			return true;
		}
		throw new ControlModelException("No server path exist for "+path.getPathString());
	}
}
