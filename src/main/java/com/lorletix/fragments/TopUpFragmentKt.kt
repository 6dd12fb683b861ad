package com.lorletix.fragments
