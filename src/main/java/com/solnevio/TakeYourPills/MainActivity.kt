package com.solnevio.TakeYourPills

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
