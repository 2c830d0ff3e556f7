package com.sun.impngemulator.mmio;

import org.apache.log4j.Logger;

/**
 * Specifies memory with size, type.
 * 
 * RawMemory can represent a register or memory block, based on type and size value.
 * If size is equal to type's size, then RawMemory represents a register.
 * 
 *
 */
public class RawMemory {
	
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(RawMemory.class);
	
	/**
	 * Memory name.
	 */
	private String name = "";

	/**
	 * Type of memory.
	 */
	private RawMemoryType type;
	
	/**
	 * Address of register or memory block. Value -1 means that address is not set.
	 */
	private int address = -1;
	
	/**
	 * Size of register or memory block.
	 */
	private int size;
	
	/**
	 * Creates a RawMemory with specified parameters.
	 * 
	 * @param name
	 * @param type
	 * @param address
	 * @param size
	 */
	public RawMemory(String name, RawMemoryType type, int address, int size) {
		// Only BLOCK may have an arbitrary size; every other type must match its type's own size
		// exactly.
		if (type != RawMemoryType.BLOCK && size != type.getSize()) {
			throw new IllegalArgumentException("Size does not correspond to type.");
		}
		this.name = name;
		this.type = type;
		this.address = address;
		this.size = size;
		LOGGER.debug("RawMemory " + name + " created.");
	}

	/**
	 * Returns memory name.
	 * 
	 * @return memory name
	 */
	public String getName() {
		checkInvariant();
		return name;
	}
	
	/**
	 * Returns type of RawMemory.
	 * 
	 * @return memory type
	 */
	public RawMemoryType getType() {
		checkInvariant();
		return type;
	}

	/**
	 * Returns address of RawMemory.
	 * 
	 * @return memory address
	 */
	public int getAddress() {
		checkInvariant();
		return address;
	}
	
	/**
	 * Returns size of RawMemory.
	 * 
	 * @return memory size
	 */
	public int getSize() {
		// Unlike the other getters, this one skips checkInvariant, so the size can be read even
		// from an uninitialized object.
		return size;
	}
	
	/**
	 * Checks if memory contains specified data.
	 * 
	 * @param address
	 * @param size
	 * 
	 * @return true if memory contains specified data
	 */
	public boolean contains(int address, int size) {
		checkInvariant();
		if (type == RawMemoryType.BLOCK) {
			return address >= this.address && address + size <= this.address + this.size;
		}
		// A register matches only an exact access of its full width at its own address; partial or
		// offset access is never contained.
		return address == this.address && size == this.type.getSize();
	}
	
	/**
	 * Validates RawMemory object invariant.
	 */
	private void checkInvariant() {
		// -1 marks an unset address and 0 an unset size, so a memory at address -1 or with size 0
		// always fails this check.
		if (type == null || address == -1 || size == 0) {
			throw new IllegalStateException("RawMemory " + name + " is not initialized propely."); 
		}
	}

}
