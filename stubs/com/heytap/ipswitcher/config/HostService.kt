package com.heytap.ipswitcher.config

/**
 * Stand-in for the IP switcher's config service: the key under which its strategy config is found.
 */
interface HostService
