package com.brilatia.activity;

// app更新
public class UpdateActivity {}
