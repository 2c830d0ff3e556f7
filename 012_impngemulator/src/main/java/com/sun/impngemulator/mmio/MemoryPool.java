package com.sun.impngemulator.mmio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pool of memory regions.
 * 
 * <p>It consists of sorted non-intersecting memory blocks with specified addresses.
 * Each memory region contains array of bytes.</p>
 * 
 *
 */
public class MemoryPool {
	
	/**
	 * List of sorted non-intersecting regions.
	 */
	private List<MemoryRegion> regions;
	
	/**
	 * Constructs empty memory pool.
	 */
	public MemoryPool() {
		regions = new ArrayList<MemoryRegion>();
	}
	
	/**
	 * Adds specified region to memory pool.
	 * 
	 * <p>If specified region intersects with other regions, these other regions
	 * will be merged.</p>
	 * 
	 * @param address
	 * @param size
	 */
	public void addRegion(int address, int size) {
		MemoryRegion region = new MemoryRegion(address, size);
		if (regions.size() == 0) {
			regions.add(region);
			return;
		}
		// Only the first and last intersecting indices are kept; because the list is sorted and
		// non-intersecting, every region between them also intersects and is merged as one run.
		int firstIntersect = -1;
		int lastIntersect = -1;
		int index = regions.size();
		for (int i = 0; i < regions.size(); i++) {
			if (regions.get(i).intersects(address, size)) {
				if (firstIntersect == -1) {
					firstIntersect = i;
					lastIntersect = i;
				} else {
					lastIntersect = i;
				}
			} else if (index == regions.size()) {
				// Insertion point is the first region starting strictly after the new range's end,
				// which keeps the list sorted. If none qualifies, index stays at the list size and
				// the region is appended.
				if (address + size < regions.get(i).getAddress()) {
					index = i;
				}
			}
		}
		if (firstIntersect == -1) {
			regions.add(index, region);
		} else {
			// Each removal shifts the next intersecting region down to firstIntersect, so the same
			// index is read and removed once per step. For example, intersections at indices 2..4
			// remove index 2 three times.
			List<MemoryRegion> removed = new ArrayList<MemoryRegion>();
			for (int i = firstIntersect; i <= lastIntersect; i++) {
				region.merge(regions.get(firstIntersect));
				removed.add(regions.remove(firstIntersect));
			}
			for (MemoryRegion old : removed) {
				if (old.data != null) {
					region.setData(old.getAddress(), old.data);
				}
			}
			// The merged region covers every removed range and takes the first removed slot, which
			// keeps the sort order.
			regions.add(firstIntersect, region);
		}
	}
	
	/**
	 * Returns bytes from memory pool.
	 * 
	 * @param address initial address
	 * @param length number of bytes to get
	 * 
	 * @throws IllegalArgumentException if specified address is not in range of any memory region
	 * 
	 * @return array of bytes from real regions only (if specified length is greater then
	 * region length, then return array length is equal to region length)
	 */
	public byte[] getData(int address, int length) {
		MemoryRegion region = searchRegion(address);
		// A range that starts inside a region but runs past its end is rejected here, so
		// region.getData never truncates when called from this method.
		if (region == null || !region.contains(address, length)) {
			throw new IllegalArgumentException("no region for specified address");
		}
		return region.getData(address, length);
	}
	
	/**
	 * Sets bytes for memory pool.
	 * 
	 * @param address
	 * 
	 * @throws IllegalArgumentException if specified data range is not in range of any memory region
	 */
	public void setData(int address, byte[] data) {
		MemoryRegion region = searchRegion(address);
		// The whole data array must fit inside a single region; writes that span two adjacent
		// regions are rejected.
		if (region == null || !region.contains(address, data.length)) {
			throw new IllegalArgumentException("no region for specified address");
		}
		region.setData(address, data);
	}
	
	/**
	 * Performs binary search on memory pool to find region which contains specified address.
	 * 
	 * @param address address to search
	 * 
	 * @return pool region with specified address or null if no region contains that address
	 */
	private MemoryRegion searchRegion(int address) {
		int low = 0;
		int high = regions.size() - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			// The end bound is inclusive, so an address exactly at address + size matches this
			// region. For example, a region at 0x100 with size 0x10 matches 0x110.
			if (address > regions.get(mid).getAddress() + regions.get(mid).getSize()) {
				low = mid + 1;
			} else if (address < regions.get(mid).getAddress()) {
				high = mid - 1;
			} else {
				return regions.get(mid);
			}
		}
		return null;
	}
	
	/**
	 * Memory region with specified address and length and bytes of values.
	 * 
	 *
	 */
	private static class MemoryRegion {
		
		/**
		 * Address of the region.
		 */
		private int address;
		
		/**
		 * Size of region.
		 */
		private int size;
		
		/**
		 * Array of bytes in region's range.
		 */
		private byte[] data;
		
		/**
		 * Constructs memory region with specified address and size. Array of bytes
		 * is created lazily with specified size on first access.
		 * 
		 * @param address
		 * @param size
		 */
		public MemoryRegion(int address, int size) {
			this.address = address;
			this.size = size;
		}
		
		/**
		 * Returns address of region.
		 * 
		 * @return region's address
		 */
		public int getAddress() {
			return address;
		}
		
		/**
		 * Returns size of region.
		 * 
		 * @return region's size
		 */
		public int getSize() {
			return size;
		}
		
		/**
		 * Returns requested memory block as array of bytes.
		 * 
		 * <p>Returned array may consists only from real bytes of the region.</p>
		 * 
		 * @param address address for reading data
		 * @param length length of reading data
		 * 
		 * @return array of bytes from a given address and length range
		 */
		public byte[] getData(int address, int length) {
			// Double-checked creation allocates the zero-filled backing array only on first read
			// or write, so an added region costs no memory until it is used.
			if (data == null) {
				synchronized (this) {
					if (data == null) {
						data = new byte[size];
					}
				}
			}
			// The end offset is clamped to the region size. For example, a region at 100 with size
			// 8, read at 104 with length 10, returns only the 4 bytes at offsets 4..7.
			int real = address - this.address + length > size ? size :
				address - this.address + length;
			return Arrays.copyOfRange(data, address - this.address, real);
		}
		
		/**
		 * Sets memory block as array of bytes to a specified address.
		 * 
		 * <p>Bytes beyond the end of the region are ignored.</p>
		 * 
		 * @param address
		 * @param bytes
		 */
		public void setData(int address, byte[] bytes) {
			if (data == null) {
				synchronized (this) {
					if (data == null) {
						data = new byte[size];
					}
				}				
			}			
			// Copies at most up to the region's end. For example, a region at 100 with size 8 and
			// 6 bytes written at 105 stores only 3 bytes.
			int length = bytes.length + address - this.address > size ? size - address + this.address
					: bytes.length;
			for (int i = 0; i < length; i++) {
				data[address - this.address + i] = bytes[i];
			}
		}
		
		/**
		 * Checks if region intersects with specified data range.
		 * 
		 * @param address
		 * @param size
		 * 
		 * @return true if region intersects specified address range
		 */
		public boolean intersects(int address, int size) {
			// Ranges that only touch count as intersecting, because both ends are compared
			// inclusively. Touching neighbours are therefore merged by addRegion.
			return (address >= this.address && address <= this.address + this.size)
					|| (address + size >= this.address && address + size <= this.address + this.size)
					|| (address <= this.address && address + size >= this.address + this.size);
		}
		
		/**
		 * Checks if region contains specified data.
		 * 
		 * <p>Contains means that all specified data range is consists only from
		 * this region's real data blocks.</p>
		 * 
		 * @param address
		 * @param length
		 * 
		 * @return true if data is within specified address range
		 */
		public boolean contains(int address, int length) {
			return address >= this.address && address + length <= this.address + this.size;
		}
		
		/**
		 * Merges current memory region with specified region.
		 * 
		 * <p>After calling this method size or address of this region
		 * may be changed to include other region's range.</p>
		 * 
		 * @param other
		 */
		public void merge(MemoryRegion other) {
			// This first extends the start downward while keeping the old end. The second check
			// then extends the end, so the result spans both regions.
			if (other.getAddress() < this.address) {
				this.size += this.address - other.getAddress();
				this.address = other.getAddress();
			}
			if (other.getAddress() + other.getSize() > this.address + this.size) {
				this.size = other.getAddress() + other.getSize() - this.address;
			}
		}
		
	}

}
