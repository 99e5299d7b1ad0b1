package com.lormeno.mobileapp.pages;

// Interface used to mark Page classes
public interface Page {
}
